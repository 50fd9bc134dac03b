/*
 * Adds one action to a notification builder that opens MainActivity at the main_nav destination,
 * passing the link to open and the notification id. Data and title both arrive as JSON. The title
 * is localized, and "Open" is used when it is absent or empty.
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

class LinkActionButton(notificationId:Int): BaseActionButton(notificationId){
    override fun addActionButton(builder: NotificationCompat.Builder,data:JSONObject?,title:JSONObject?): NotificationCompat.Builder {
        val pendingIntent = NavDeepLinkBuilder(MedaApplication.INSTANCE)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.app_navigation)
            .setDestination(R.id.main_nav).also {
                val bundle = bundleOf()
                // Only a present linkOpen key is copied; without it, the destination receives just
                // notificationId.
                if(data!=null){
                    if(data.has("linkOpen")) bundle.putAll(bundleOf("linkOpen" to data.getString("linkOpen")))
                }
                bundle.putInt("notificationId",notificationId)
                it.setArguments(bundle)
            }
            .createPendingIntent()

         if(title!=null){
             val translated = title.toStringHashMap().getLocalizedValue()
             // An empty localized string falls back to "Open" rather than leaving the button label
             // blank.
             builder.addAction(R.mipmap.ic_launcher, translated.ifEmpty { "Open" }, pendingIntent)
        } else {
             builder.addAction(R.mipmap.ic_launcher, "Open", pendingIntent)
         }

        return builder
    }

}
