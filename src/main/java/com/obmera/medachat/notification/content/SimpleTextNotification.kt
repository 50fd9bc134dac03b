/*
 * Fills a notification builder with text from a string map, then, when a largeIcon URL is present,
 * waits for createWithLargeIcon to load and apply the icon.
 */
package com.obmera.medachat.notification.content

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Builder
import androidx.core.app.NotificationCompat.DEFAULT_ALL
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseNotification
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class SimpleTextNotification(
    params: Map<String, String>
) : BaseNotification(params) {
    override suspend fun buildNotification(builder: Builder): Builder {
        val deferred = CompletableDeferred<Builder>()
        val title = params["title"]
        val body = params["body"]
        val largeIcon = params["largeIcon"]
        // Title and body are applied only when both keys exist; otherwise the text and style stay
        // as the caller left them.
        if (title != null && body != null) {
            builder
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(DEFAULT_ALL)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }
        if (largeIcon == null) {
            deferred.complete(builder)
        } else {
            // Awaiting straight away means this function still waits for the icon load; a missing
            // or failed icon yields the text-only builder.
            val deferred2 = GlobalScope.async {
                NotificationContentCreatorUtil.createWithLargeIcon(builder, largeIcon)
            }
            deferred.complete(deferred2.await())
        }
        return deferred.await()
    }


}
