/*
 * A background worker that reads the serialized notification from its input data, turns the JSON
 * into a string map and publishes it.
 */
package com.obmera.medachat.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obmera.medachat.notification.NotificationPublisher
import com.obmera.medachat.utils.toStringHashMap
import org.json.JSONObject

class NotificationWorker(val context: Context, val params: WorkerParameters): Worker(context, params) {
    override fun doWork(): Result {
        val notificationJSON = inputData.getString("notificationObject")
        // Fails only when the key is missing; a malformed string makes JSONObject throw instead.
        return if (notificationJSON != null) {
            val notificationObject = JSONObject(notificationJSON)
            NotificationPublisher.publishNotification(context, notificationObject.toStringHashMap())
            Result.success()
        } else Result.failure()
    }
}
