/*
 * Adds a "Pay" action whose pending intent opens MainActivity at the pay_user_selector_nav
 * destination. It carries amount, payType, to and extra from the notification data, along with the
 * notification id. The label comes from the localized title and defaults to "Pay".
 */
package com.obmera.medachat.notification.action

import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseActionButton
import com.obmera.medachat.utils.toStringHashMap
import org.json.JSONObject

class PayActionButton(notificationId:Int): BaseActionButton(notificationId){
    override fun addActionButton(builder: NotificationCompat.Builder,data:JSONObject?,title:JSONObject?): NotificationCompat.Builder {
        val pendingIntent = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.pay_user_selector_nav)
            .also {
                val bundle = bundleOf()
                if(data!=null){
                    // Keys are copied in order, and a throwing read ends the copying. Keys already
                    // copied stay in the bundle and later ones are dropped. For example, if
                    // reading payType throws, the bundle keeps amount but lacks payType, to and
                    // extra.
                    try {
                        if(data.has("amount")) bundle.putAll(bundleOf("amount" to data.getString("amount")))
                        if(data.has("payType")) bundle.putAll(bundleOf("payType" to data.getString("payType")))
                        if(data.has("to")) bundle.putAll(bundleOf("to" to data.getString("to")))
                        if(data.has("extra")) bundle.putAll(bundleOf("extra" to data.getString("extra")))
                    }catch (e:Exception){

                    }
                }
                // This is placed after the try, so the id is present even when copying the data
                // failed.
                bundle.putInt("notificationId",notificationId)
                it.setArguments(bundle)
            }
            .createPendingIntent()

        if(title!=null){
            val translated = title.toStringHashMap().getLocalizedValue()
            builder.addAction(R.mipmap.ic_launcher, translated.ifEmpty { "Pay" }, pendingIntent)

        }else{
            builder.addAction(R.mipmap.ic_launcher, "Pay", pendingIntent)

        }

        return builder
    }

}
