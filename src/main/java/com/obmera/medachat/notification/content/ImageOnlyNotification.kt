/*
 * Sets the launcher small icon. When an image URL is present, it returns the builder produced by
 * NotificationContentCreatorUtil.createWithImageOnly; otherwise it returns the builder with only
 * the icon set.
 */
package com.obmera.medachat.notification.content

import androidx.core.app.NotificationCompat
import com.obmera.medachat.R
import com.obmera.medachat.notification.BaseNotification
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ImageOnlyNotification (params:Map<String,String>): BaseNotification(params) {
    override suspend fun buildNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val deferred: CompletableDeferred<NotificationCompat.Builder> = CompletableDeferred()
        val imageUrl = params["image"]

        builder.apply {
            setSmallIcon(R.mipmap.ic_launcher)
        }

        // The coroutine completes the deferred with its result, and buildNotification suspends at
        // the await below until that happens.
        if(imageUrl!=null)  GlobalScope.async {
                deferred.complete(NotificationContentCreatorUtil.createWithImageOnly(builder,imageUrl))
            }
        else deferred.complete(builder)

        return deferred.await()
    }
}
