/*
 * Makes a notification tap open MainActivity at the main_nav destination of app_navigation,
 * whatever the payload holds, by setting a navigation deep-link PendingIntent as the builder's
 * content intent.
 */
package com.obmera.medachat.notification.tap

import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseTapAction
import org.json.JSONObject

class DefaultTapAction: BaseTapAction() {
    override fun addTapAction(
        builder: NotificationCompat.Builder,
        data: JSONObject?
    ): NotificationCompat.Builder {
        // Uses the application instance as the context, so callers need not supply one.
        val intent = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.main_nav)
            .createPendingIntent()

        return builder.setContentIntent(intent)
    }
}
