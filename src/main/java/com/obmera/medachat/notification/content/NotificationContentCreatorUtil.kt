/*
 * Fetches images by URL as bitmaps with Glide and applies them to a NotificationCompat builder,
 * suspending the caller until each load reports back. Each function links Glide's callback target
 * to a coroutine with a CompletableDeferred, which onResourceReady or onLoadFailed completes and
 * the function then awaits. createWithImage hands over to createWithLargeIcon when an icon URL is
 * given, passing the loaded picture along so both bitmaps can share one BigPictureStyle. A failed
 * load does not throw: it completes with the builder as it stands, or with only the picture
 * applied. The builder passed in is changed in place and returned.
 */
package com.obmera.medachat.notification.content

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat.BigPictureStyle
import androidx.core.app.NotificationCompat.Builder
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class NotificationContentCreatorUtil {
    companion object {
        /**
         * With both URLs loading, the image becomes the big picture and the icon bitmap fills both
         * icon slots; with no icon URL, the image alone fills the picture and both icon slots.
         */
        suspend fun createWithImage(builder: Builder, image: String, largeIcon: String?): Builder {
            val deferred = CompletableDeferred<Builder>()
            Glide.with(MedaApplication.INSTANCE).asBitmap().load(image).into(
                object :
                    CustomTarget<Bitmap>() {
                    // Nothing completes the deferred here, so only the failed and ready callbacks
                    // resume the waiting caller.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        //Image loading failed. call again without image
                        if (largeIcon != null) {
                            // createWithLargeIcon suspends, so it needs a coroutine to run in from
                            // this plain callback; the deferred completes once that inner icon
                            // load ends.
                            GlobalScope.async {
                                deferred.complete(createWithLargeIcon(builder, largeIcon))
                            }
                        } else {
                            deferred.complete(builder)
                        }
                    }

                    override fun onResourceReady(
                        imageBitmap: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        if (largeIcon != null) {
                            GlobalScope.async {
                                deferred.complete(
                                    createWithLargeIcon(
                                        builder,
                                        largeIcon,
                                        imageBitmap
                                    )
                                )
                            }
                        } else {
                            builder
                                .setStyle(
                                    BigPictureStyle().bigPicture(
                                        imageBitmap
                                    ).bigLargeIcon(imageBitmap)
                                )
                                .setLargeIcon(imageBitmap)
                            deferred.complete(builder)
                        }
                    }

                }
            )
            // Suspends until one of the callbacks above completes the deferred.
            return deferred.await()
        }

        /**
         * Swaps the collapsed content for a layout holding just the picture, which must have a
         * view with id image; a failed load returns the builder untouched.
         */
        suspend fun createWithImageOnly(builder: Builder, image: String): Builder {
            val deferred = CompletableDeferred<Builder>()
            Glide.with(MedaApplication.INSTANCE).asBitmap().load(image).into(object :
                CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    deferred.complete(builder)
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    val contentView =
                        RemoteViews("com.obmera.medachat", R.layout.notification_image_only)
                    contentView.setImageViewBitmap(R.id.image, resource)
                    builder
                        .setCustomContentView(contentView)
                    deferred.complete(builder)
                }

            })
            return deferred.await()
        }

        /**
         * imageBitmap is a picture already loaded by createWithImage; when given, it becomes the
         * BigPictureStyle picture whether or not the icon loads.
         */
        suspend fun createWithLargeIcon(
            builder: Builder,
            largeIcon: String,
            imageBitmap: Bitmap? = null
        ): Builder {
            val deferred = CompletableDeferred<Builder>()
            Glide.with(MedaApplication.INSTANCE).asBitmap().load(largeIcon).into(object :
                CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // The icon failed, so the picture stands in for both icon slots, as on the
                    // no-icon path of createWithImage.
                    if (imageBitmap != null) {
                        builder
                            .setStyle(BigPictureStyle().bigPicture(imageBitmap).bigLargeIcon(imageBitmap))
                            .setLargeIcon(imageBitmap)
                        deferred.complete(builder)
                    } else {
                        deferred.complete(builder)
                    }
                }

                override fun onResourceReady(
                    largeIconBitmap: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // Picture and icon both loaded: the picture goes in the expanded view, the
                    // icon in both the expanded and collapsed icon slots.
                    if (imageBitmap != null) {
                        builder
                            .setStyle(
                                BigPictureStyle().bigPicture(imageBitmap)
                                    .bigLargeIcon(largeIconBitmap)
                            )
                            .setLargeIcon(largeIconBitmap)
                        deferred.complete(builder)
                    } else {
                        // Without a picture, only the collapsed large icon is set, so any style
                        // already on the builder is kept.
                        builder
                            .setLargeIcon(largeIconBitmap)
                        deferred.complete(builder)
                    }
                }

            })
            return deferred.await()
        }
    }
}
