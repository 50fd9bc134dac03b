/*
 * Builds a full-width poster as a Litho layout spec and reacts to touches on it. The poster is a
 * Fresco image inside a rounded Card, with 11dp padding on each side. onCreateLayout sets the
 * Card's touch handler to onTouch through the generated Poster component, passing the same image
 * and activity as params, so a click later runs image.action on that activity. The image prop must
 * be non-null and must carry a backgroundImage URL, or building the layout throws.
 */
package com.obmera.medachat.ui.RowComponents.Poster

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.obmera.medachat.Helpers
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.Image
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.TouchEvent
import com.facebook.litho.annotations.FromEvent
import com.facebook.litho.annotations.LayoutSpec
import com.facebook.litho.annotations.OnCreateLayout
import com.facebook.litho.annotations.OnEvent
import com.facebook.litho.annotations.Param
import com.facebook.litho.annotations.Prop
import com.facebook.litho.fresco.FrescoImage
import com.facebook.litho.widget.Card
import com.facebook.yoga.YogaEdge

@LayoutSpec
object PosterSpec {
    /**
     * The Card is transparent and has no elevation or shadow, so only the image shows, clipped to
     * 15dp corners. Card paints the area outside those corners with the clipping color, so that
     * color should match whatever lies behind the poster; a null clipBackground falls back to
     * white.
     */
    @OnCreateLayout
    fun onCreateLayout(
        c: ComponentContext?,
        @Prop image: Image?,
        @Prop activity: AppCompatActivity,
        @Prop clipBackground: Int?
    ): Component? {
        // The image spans the full width but is capped at imageHeight dp, or at 80dp when that is
        // null, and CENTER_CROP trims whatever overflows the cap.
        return Column.create(c)
            .paddingDip(YogaEdge.HORIZONTAL, 11.0f)
            .widthPercent(100.0f)
            .child(
                Card.create(c)
                    .widthPercent(100.0f)
                    .cornerRadiusDip(15.0F)
                    .clipChildren(true)
                    .elevationDip(0.0F)
                    .shadowElevationDip(0.0F)
                    .cardBackgroundColor(0)
                    .clippingColor(clipBackground?.let { return@let clipBackground } ?: Color.WHITE)
                    .backgroundColor(0)
                    .content(
                        FrescoImage.create(c)
                            .widthPercent(100.0f)
                            .maxHeightDip(image!!.imageHeight ?: 80.0f)
                            .actualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .controller(getImageController(image.backgroundImage!!))
                            .build()
                    )
                    .clickable(true)
                    .touchHandler(Poster.onTouch(c, image, activity))
                    .build()

            )
            .build()
    }

    // Shrinks the poster while pressed and runs its action once clicked
    @OnEvent(TouchEvent::class)
    fun onTouch(c: ComponentContext?, @Param image: Image?, @Param activity: AppCompatActivity, @FromEvent view: View?, @FromEvent motionEvent: MotionEvent?): Boolean {
        when (Helpers.isHovering(motionEvent)) {
            TouchResult.DOWN -> {
                // A 100ms scale to 0.98 makes a 300dp-wide poster about 6dp narrower while it is
                // held down.
                ViewCompat.animate(view!!).setDuration(100).scaleX(0.98f).scaleY(0.98f).start()
            }
            TouchResult.UP -> {
                ViewCompat.animate(view!!).setDuration(100).scaleX(1f).scaleY(1f).start()
            }
            TouchResult.CLICKED -> {
                // A click also restores full scale, so the poster does not stay shrunk if the
                // action leaves this screen in place.
                ViewCompat.animate(view!!).setDuration(100).scaleX(1f).scaleY(1f).start()
                // The action comes from the same Image the layout was built with, and image and c
                // must be non-null here.
                Helpers.executeAction(c!!.androidContext, activity, image!!.action)
            }
            else -> {

            }
        }
        // Returning false reports the touch as not consumed by this handler.
        return false
    }
}
