/*
 * Builds a notification for a client-side event, turns it into a string and uses WorkManager to
 * schedule NotificationWorker to publish it after a short delay. Each handler follows the same
 * order: it builds the NotificationObject, wraps its string form in WorkManager Data under the key
 * notificationObject, enqueues a one-time request, then logs an analytics event. The key and the
 * string format are shared with NotificationWorker, which reads that key and parses the value as
 * JSON.
 */
package com.obmera.medachat.worker

import android.content.Context
import androidx.core.os.bundleOf
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obmera.medabase.util.worker.ClientTriggeredNotificationProvider
import com.obmera.medachat.R
import com.obmera.medachat.notification.NotificationContentType
import com.obmera.medachat.notification.NotificationObject
import com.obmera.medachat.notification.NotificationTapActionType
import com.obmera.medachat.utils.logEvent
import java.util.concurrent.TimeUnit

class MedaClientTriggeredNotificationsProvider: ClientTriggeredNotificationProvider {
    override fun onBalanceInsufficient(context: Context) {
        // The tap action is a link with openInApp set to false, and both entries are passed as
        // strings in the map.
        val notificationPublisher = NotificationObject()
            .setTitle(context.getString(R.string.notificationsInsufficientBalanceTitle))
            .setBody(context.getString(R.string.notificationsInsufficientBalanceContent))
            .setContentType(NotificationContentType.SIMPLE_TEXT)
            .setTapAction(
                NotificationTapActionType.LINK,
                map = mapOf(
                    "linkOpen" to "https://www.google.com/maps/search/?api=1&query=dashen+bank",
                    "openInApp" to "false"
                )
            )

        val workManager = WorkManager.getInstance(context)

        // NotificationWorker parses this string with JSONObject, so toString must produce valid
        // JSON or the worker throws.
        val notificationData = Data.Builder()
            .putString("notificationObject", notificationPublisher.toString())
            .build()

        val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .setInputData(notificationData)
            .build()

        workManager.enqueue(workRequest)
        // The event is logged once the request is enqueued, before the notification appears.
        bundleOf(
                "type" to balanceInsufficient,
        ).logEvent("client_triggered_notification")
    }

    override fun onCartAbandoned(context: Context, payload: String) {
        val notificationPublisher = NotificationObject()
            .setTitle(context.getString(R.string.notificationsCartAbandonedTitle))
            .setBody(context.getString(R.string.notificationsCartAbandonedContent))
            .setContentType(NotificationContentType.SIMPLE_TEXT)

        // Only attach a pay action when there is a payload to pass along
        if (payload.isNotEmpty()) {
            // With an empty payload, this code sets no tap action on the notification.
            notificationPublisher.setTapAction(
                NotificationTapActionType.PAY,
                map = mapOf("extra" to payload)
            )
        }

        val workManager = WorkManager.getInstance(context)

        val notificationData = Data.Builder()
            .putString("notificationObject", notificationPublisher.toString())
            .build()

        // Waits 10 seconds, twice the delay used for the balance notification.
        val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
            .setInitialDelay(10, TimeUnit.SECONDS)
            .setInputData(notificationData)
            .build()

        workManager.enqueue(workRequest)
        bundleOf(
                "type" to cartAbandoned,
        ).logEvent("client_triggered_notification")
    }
}
