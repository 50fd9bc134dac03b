/*
 * Base class for notification action buttons. Each subclass adds its button to a builder from
 * optional JSON data and title. cancelNotification removes the notification whose id was given at
 * construction.
 */
package com.obmera.medachat.notification

import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obmera.medachat.MedaApplication
import org.json.JSONException
import org.json.JSONObject

abstract class BaseActionButton(
    val notificationId: Int
) {
    @Throws(JSONException::class)
    abstract fun addActionButton(builder: NotificationCompat.Builder, data: JSONObject?, title: JSONObject?): NotificationCompat.Builder

    fun cancelNotification() {
        val notificationManager = NotificationManagerCompat.from(MedaApplication.INSTANCE)
        // The cancel is posted to the main looper, so it runs later on the main thread rather than
        // before this method returns.
        Handler(Looper.getMainLooper()).post {
            notificationManager.cancel(notificationId)
        }
    }
}
