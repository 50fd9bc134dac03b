/*
 * Sets the title, body, launcher icon, high priority and default alerts on the builder. When an
 * image URL is given, it passes the builder with the image and large-icon URLs to
 * NotificationContentCreatorUtil.createWithImage and returns that result.
 */
package com.obmera.medachat.notification.content

import androidx.core.app.NotificationCompat
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseNotification
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ExpandableImageNotification (params:Map<String,String>): BaseNotification(params) {
    override suspend fun buildNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val deferred: CompletableDeferred<NotificationCompat.Builder> = CompletableDeferred()
        val title = params["title"]
        val body = params["body"]
        val imageUrl = params["image"]
        val largeIconUrl = params["largeIcon"]

        // Title and body are applied only together; if either is missing, none of these settings
        // are made.
        if(title!=null && body !=null){
            builder.apply {
                setContentTitle(title)
                setContentText(body)
                setSmallIcon(R.mipmap.ic_launcher)
                priority = NotificationCompat.PRIORITY_HIGH
                setDefaults(NotificationCompat.DEFAULT_ALL)
            }
        }
        if(imageUrl==null){
            deferred.complete(builder)
        }else{
            // The image work runs in an async coroutine and is awaited before the deferred
            // completes, so the caller gets the builder that createWithImage returns.
            val imageBitmap = GlobalScope.async {
                NotificationContentCreatorUtil.createWithImage(builder,imageUrl,largeIconUrl)
            }
            deferred.complete(imageBitmap.await())
        }
        return deferred.await()
    }
}
