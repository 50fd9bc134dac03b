/*
 * Supplies a no-op action button: addActionButton returns the given builder unchanged, so no
 * action is added.
 */
package com.obmera.medachat.notification.action

import androidx.core.app.NotificationCompat
import com.obmera.medachat.notification.BaseActionButton
import org.json.JSONObject

class EmptyActionButton(notificationId:Int): BaseActionButton(notificationId){
    override fun addActionButton(builder: NotificationCompat.Builder,data:JSONObject?,title:JSONObject?): NotificationCompat.Builder {
        return builder
    }
}
