package com.obmera.medachat.service.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obmera.medachat.MedaApplication

class Notifier {
    companion object {
        /**
         * Re-creating a channel with an existing id does nothing beyond updating its name and
         * description, so this can run on every publish.
         */
        private fun checkNotificationChannel(channelId: String, channel: String) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(channelId, channel, importance)
                // The channel name doubles as its user-visible description.
                mChannel.description = channel
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                val notificationManager = MedaApplication.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        fun publishNotification(
                builder: NotificationCompat.Builder,
                channelId: String,
                channel: String,
                notificationId: Int
        ) {
            // On API 26+ the channel must exist before notify, or the notification is not shown.
            checkNotificationChannel(channelId, channel)

            // notificationId is a unique int for each notification that you must define
            val notificationManager = NotificationManagerCompat.from(MedaApplication.INSTANCE)
            val handler = Handler(Looper.getMainLooper())
            // Posting to the main looper lets callers publish from any thread. Building is
            // deferred until the post runs. A later notify with the same notificationId replaces
            // the earlier notification.
            handler.post { notificationManager.notify(notificationId, builder.build()) }
        }
    }
}
