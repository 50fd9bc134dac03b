/*
 * Makes a notification tap open MainActivity at main_nav with mini-app fields from the JSON
 * payload as destination arguments. addTapAction copies packageId and extra into a bundle and
 * attaches it to the deep-link builder. It then sets the resulting PendingIntent as the content
 * intent and returns the same builder.
 */
package com.obmera.medachat.notification.tap

import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseTapAction
import org.json.JSONObject

class MiniAppTapAction: BaseTapAction() {
    override fun addTapAction(
        builder: NotificationCompat.Builder,
        data: JSONObject?
    ): NotificationCompat.Builder {
        val navLinkBuilder = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.main_nav)

        // If data is null or lacks a key, that key is left out, and an empty bundle is still set.
        val bundle = bundleOf()
        if (data != null) {
            if (data.has("packageId")) bundle.putAll(bundleOf("packageId" to data.getString("packageId")))
            if (data.has("extra")) bundle.putAll(bundleOf("extra" to data.getString("extra")))
        }
        navLinkBuilder.setArguments(bundle)

        val intent = navLinkBuilder.createPendingIntent()

        return builder.setContentIntent(intent)
    }
}
