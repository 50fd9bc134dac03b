/*
 * Adds an action that opens MainActivity at main_nav with a package id and an extra string taken
 * from the notification data, plus the notification id. The button label is the localized title,
 * or "Open" when no title is given or it localizes to empty.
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

class MiniAppActionButton(notificationId:Int): BaseActionButton(notificationId){
    override fun addActionButton(builder: NotificationCompat.Builder,data:JSONObject?,title:JSONObject?): NotificationCompat.Builder {
        val pendingIntent = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.main_nav).also {
                val bundle = bundleOf()
                if(data!=null){
                    // Each key is copied on its own, so data holding only extra yields a bundle
                    // without packageId; both values are read as strings.
                    if(data.has("packageId")) bundle.putAll(bundleOf("packageId" to data.getString("packageId")))
                    if(data.has("extra")) bundle.putAll(bundleOf("extra" to data.getString("extra")))
                }
                // notificationId is added whatever data holds, including when data is null.
                bundle.putInt("notificationId",notificationId)

                it.setArguments(bundle)
            }
            .createPendingIntent()

        if(title!=null){
            val translated = title.toStringHashMap().getLocalizedValue()
            builder.addAction(R.mipmap.ic_launcher, translated.ifEmpty { "Open" }, pendingIntent)

        }else{
            builder.addAction(R.mipmap.ic_launcher, "Open", pendingIntent)

        }

        return builder
    }

}
