/*
 * Makes a notification tap open MainActivity at pay_user_selector_nav, passing payment fields from
 * the JSON payload as destination arguments. Each of amount, payType, to and extra that is present
 * is copied as a string into a bundle. The bundle goes onto the deep-link builder before its
 * PendingIntent becomes the content intent.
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

class PayTapAction: BaseTapAction() {
    override fun addTapAction(
        builder: NotificationCompat.Builder,
        data: JSONObject?
    ): NotificationCompat.Builder {
        val navLinkBuilder = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.pay_user_selector_nav)

        val bundle = bundleOf()
        if (data != null) {
            // An exception stops the copying. Keys already put stay in the bundle, and the intent
            // is still built and set.
            try {
                if (data.has("amount")) bundle.putAll(bundleOf("amount" to data.getString("amount")))
                if (data.has("payType")) bundle.putAll(bundleOf("payType" to data.getString("payType")))
                if (data.has("to")) bundle.putAll(bundleOf("to" to data.getString("to")))
                if (data.has("extra")) bundle.putAll(bundleOf("extra" to data.getString("extra")))
            } catch (e: Exception){}
        }
        navLinkBuilder.setArguments(bundle)

        val intent = navLinkBuilder.createPendingIntent()

        return builder.setContentIntent(intent)
    }
}
