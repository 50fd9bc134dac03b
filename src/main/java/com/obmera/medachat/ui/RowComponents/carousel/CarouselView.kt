/*
 * Turns a Carousel model into a horizontally scrolling Litho Recycler. createComponent walks
 * carouselInstance.items and picks one of four builder methods by each item's concrete type. Each
 * builder returns an unbuilt Card builder, so createComponent can still add a left margin to the
 * first card. Every card is wrapped in an EventContainer whose touch action scales the card and
 * runs the item's action on the activity. It is then appended to the RecyclerBinder that backs the
 * returned Recycler builder.
 */
package com.obmera.medachat.ui.RowComponents.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medachat.Helpers
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.BaseCarouselItem
import com.obmera.medachat.ui.RowComponents.Carousel
import com.obmera.medachat.ui.RowComponents.EventContainer
import com.obmera.medachat.ui.RowComponents.ImageCarouselItem
import com.obmera.medachat.ui.RowComponents.LogoCarouselItem
import com.obmera.medachat.ui.RowComponents.ShadowCardCarouselItem
import com.obmera.medachat.ui.RowComponents.TextCarouselItem
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.fresco.FrescoImage
import com.facebook.litho.widget.Card
import com.facebook.litho.widget.Image
import com.facebook.litho.widget.LinearLayoutInfo
import com.facebook.litho.widget.Recycler
import com.facebook.litho.widget.RecyclerBinder
import com.facebook.litho.widget.Text
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaPositionType

/**
 * context is used only to load font assets and typefaces, activity only to run item actions, and
 * lithoContext is what createComponent passes to every builder.
 */
class CarouselView(private val lithoContext: ComponentContext,
                   private val activity: AppCompatActivity,
                   private val context: Context,
                   private val carouselInstance: Carousel) {
    /**
     * Centres one block of styled text in a Card of width × height dp; a null width or height
     * gives 0dp on that side. fontName is an asset path that defaults to fonts/roboto.ttf, and
     * Typeface.createFromAsset throws a RuntimeException when the asset is missing. bold and
     * italic must be non-null, or the !! throws.
     */
    fun TextCarousel(lithoContext: ComponentContext, it: TextCarouselItem): Card.Builder? {
        var typeface = Typeface.createFromAsset(this.context.assets, it.fontName
                ?: "fonts/roboto.ttf")
        if (it.bold!!) {
            typeface = Typeface.create(typeface, Typeface.BOLD)
        }
        if (it.italic!!) {
            typeface = Typeface.create(typeface, Typeface.ITALIC)
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and none
        // of the colors in this builder has a fallback. A null fontSize gives 20dp text.
        val text = Text.create(lithoContext)
                .text(it.text)
                .textColor(Color.parseColor(it.textColor))
                .textSizeDip(it.fontSize ?: 20.0F)
        // Any exception from setting the typeface is discarded, and the text is still built.
        try {
            text.typeface(typeface)
        } catch (ignored: Exception) {
        }

        // The shadow runs from shadowColor to white. The 5dp right margin separates this card from
        // the next one in the row.
        return Card.create(lithoContext)
                .cardBackgroundColor(Color.parseColor(it.backgroundColor))
                .content(
                        Column.create(lithoContext)
                                .child(
                                        text.build()
                                ).widthDip(it.width ?: 0.0F)
                                .heightDip(it.height ?: 0.0F)
                                .justifyContent(YogaJustify.CENTER)
                                .alignItems(YogaAlign.CENTER)
                ).shadowEndColor(Color.WHITE)
                .shadowStartColor(Color.parseColor(it.shadowColor))
                .cornerRadiusDip(15.0F)
                .marginDip(YogaEdge.RIGHT, 5.0F)
    }


    /**
     * Fills a rounded Card with the item's image at width × height dp, and CENTER_CROP trims any
     * overflow. A null size gives 0dp, and a null image URL throws. Only backgroundColor must
     * parse, because shadowColor falls back to black and the shadow fades to transparent.
     */
    fun ImageCarousel(lithoContext: ComponentContext, it: ImageCarouselItem): Card.Builder? {
        return Card.create(lithoContext)
                .cardBackgroundColor(Color.parseColor(it.backgroundColor))
                .content(
                        FrescoImage.create(lithoContext)
                                .widthDip(it.width ?: 0.0F)
                                .heightDip(it.height ?: 0.0F)
                                .controller(getImageController(it.image!!))
                                .actualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                ).shadowEndColor(Color.TRANSPARENT)
                .shadowStartColor(Color.parseColor(it.shadowColor ?: "#000000"))
                .cornerRadiusDip(15.0F)
                .marginDip(YogaEdge.RIGHT, 5.0F)
    }

    /**
     * Stacks a logo, its caption and the accepted payments in a card fixed at 140dp wide. Yoga
     * counts padding inside that width, so the content gets 140 − 6 − 13 = 121dp. The logo uses
     * FIT_START and is capped at 50dp tall. availablePayments is joined one entry per line, so an
     * empty list gives empty text and a null list throws. The payments text uses the item's font
     * without bold or italic.
     */
    fun LogoCarousel(lithoContext: ComponentContext, it: LogoCarouselItem): Card.Builder? {
        return Card.create(lithoContext)
                .cardBackgroundColor(Color.parseColor(it.backgroundColor))
                .content(
                        Column.create(lithoContext)
                                .paddingDip(YogaEdge.LEFT, 6.0F)
                                .paddingDip(YogaEdge.RIGHT, 13.0F)
                                .widthDip(140.0F)
                                .paddingDip(YogaEdge.VERTICAL, 11.0F)
                                .child(
                                        FrescoImage.create(lithoContext)
                                                .maxHeightDip(50.0F)
                                                .actualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                                                .controller(getImageController(it.logo!!))
                                                .build()
                                )
                                .child(
                                        Text.create(lithoContext)
                                                .marginDip(YogaEdge.TOP, 3.0F)
                                                .text(it.logoText)
                                                .textColor(Color.parseColor(it.textColor))
                                                .textSizeDip(15.0F)
                                                .typeface(Helpers.createTypeFace(context, it.fontName,
                                                        it.bold, it.italic))
                                                .build()
                                )
                                .child(
                                        Text.create(lithoContext)
                                                .marginDip(YogaEdge.TOP, 13.0F)
                                                .text(it.availablePayments!!.joinToString("\n"))
                                                .textColor(Color.parseColor(it.suplementaryTextColor))
                                                .textSizeDip(11.0F)
                                                .typeface(Helpers.createTypeFace(context, it.fontName,
                                                        false, false))
                                                .build()
                                )
                ).shadowEndColor(Color.WHITE)
                .shadowStartColor(Color.parseColor(it.shadowColor ?: "#000000"))
                .cornerRadiusDip(15.0F)
                .cardBackgroundColor(Color.parseColor(it.backgroundColor))
                .clipChildren(true)
                .marginDip(YogaEdge.RIGHT, 5.0F)
    }

    /**
     * Layers three children in one column: the background image, a gradient overlay and a
     * bottom-aligned pair of texts. Only the image takes part in sizing, because both overlays are
     * absolutely positioned at 100% of the column. The card is therefore width × height dp and
     * collapses to 0 when those are null. The texts sit 18dp above the bottom and 11dp in from
     * each side, with smallText (12dp) above bigText (16dp), and each is white when its color is
     * null.
     */
    fun ShadowCardCarousel(lithoContext: ComponentContext, it: ShadowCardCarouselItem): Card.Builder? {
        // The controller is built before the card, so a null backgroundImage throws before any
        // layout is created.
        val imageController = getImageController(it.backgroundImage!!)
        // GradientDrawable spaces its three colors evenly, so the top half stays clear and
        // darkening starts midway. On a 200dp-tall card it begins 100dp down and reaches
        // backgroundImageShadow at the bottom edge.
        return Card.create(lithoContext)
                .cardBackgroundColor(Color.parseColor(it.backgroundColor))
                .content(
                        Column.create(lithoContext)
                                .child(
                                        FrescoImage.create(lithoContext)
                                                .widthDip(it.width ?: 0.0F)
                                                .heightDip(it.height ?: 0.0F)
                                                .controller(imageController)
                                                .actualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                                                .build()
                                )
                                .child(
                                        // Gradient overlay darkening the bottom of the image
                                        Image.create(lithoContext)
                                                .drawable(
                                                        GradientDrawable(
                                                                GradientDrawable.Orientation.TOP_BOTTOM,
                                                                intArrayOf(
                                                                        Color.TRANSPARENT,
                                                                        Color.TRANSPARENT,
                                                                        Color.parseColor(it.backgroundImageShadow)
                                                                )
                                                        ))

                                                .scaleType(ImageView.ScaleType.FIT_XY)
                                                .positionType(YogaPositionType.ABSOLUTE)
                                                .positionDip(YogaEdge.TOP, 0f)
                                                .positionDip(YogaEdge.LEFT, 0f)
                                                .widthPercent(100f)
                                                .heightPercent(100f)
                                                .build()
                                )
                                .child(
                                        Column.create(lithoContext)
                                                .positionType(YogaPositionType.ABSOLUTE)
                                                .positionDip(YogaEdge.TOP, 0f)
                                                .positionDip(YogaEdge.LEFT, 0f)
                                                .widthPercent(100f)
                                                .heightPercent(100f)
                                                .justifyContent(YogaJustify.FLEX_END)
                                                .paddingDip(YogaEdge.BOTTOM, 18f)
                                                .paddingDip(YogaEdge.HORIZONTAL, 11f)
                                                .child(
                                                        Text.create(lithoContext)
                                                                .text(it.smallText)
                                                                .textColor(Color.parseColor(it.smallTextColor ?: "#ffffff"))
                                                                .typeface(Helpers.createTypeFace(context, it.fontName,
                                                                        it.bold, it.italic))
                                                                .textSizeDip(12f)
                                                                .build()

                                                )
                                                .child(
                                                        Text.create(lithoContext)
                                                                .text(it.bigText)
                                                                .textColor(Color.parseColor(it.bigTextColor ?: "#ffffff"))
                                                                .typeface(Helpers.createTypeFace(context, it.fontName,
                                                                        it.bold, it.italic))
                                                                .textSizeDip(16f)
                                                                .build()

                                                )
                                                .build()
                                )
                                .build()

                ).shadowEndColor(Color.WHITE)
                .shadowStartColor(Color.parseColor(it.shadowColor ?: "#000000"))
                .cornerRadiusDip(15.0F)
                .clipChildren(true)
                .marginDip(YogaEdge.RIGHT, 5.0F)
    }

    /**
     * Returns the unbuilt Recycler builder so the caller can still add props. Its binder already
     * holds one entry per item, in list order, before it is returned.
     */
    fun createComponent(): Recycler.Builder? {
        // Uses a horizontal, non-reversed linear layout. canMeasure and wrapContent let the binder
        // measure the Recycler from its items instead of needing an exact size from the parent.
        // hasDynamicItemHeight lets that height follow items of differing heights.
        val binder = RecyclerBinder.Builder()
                .layoutInfo(LinearLayoutInfo(lithoContext, RecyclerView.HORIZONTAL, false))
                .hasDynamicItemHeight(true)
                .canMeasure(true)
                .wrapContent(true)
                .build(lithoContext)

        // This builder keeps a reference to the binder above, so items appended later in the loop
        // still show up in it.
        val lithoComponent = Recycler.create(lithoContext)
                .binder(binder)
                .overScrollMode(View.OVER_SCROLL_NEVER)
                .marginDip(YogaEdge.BOTTOM, 0.0F)

        // Only an explicit true adds snapping, and null or false leaves free scrolling.
        // LinearSnapHelper settles on the item nearest the centre after a fling.
        if (carouselInstance.animated == true) {
            lithoComponent.snapHelper(LinearSnapHelper())
        }
        // A null items list leaves the binder empty, and the Recycler then shows nothing.
        carouselInstance.items?.forEachIndexed { i, item: BaseCarouselItem ->
            var carouselItem: Component.Builder<*>? = null
            // An item of any other subtype leaves carouselItem null.
            when (item) {
                is TextCarouselItem -> {
                    carouselItem = TextCarousel(lithoContext, item)
                }
                is ImageCarouselItem -> {
                    carouselItem = ImageCarousel(lithoContext, item)
                }
                is LogoCarouselItem -> {
                    carouselItem = LogoCarousel(lithoContext, item)
                }
                is ShadowCardCarouselItem -> {
                    carouselItem = ShadowCardCarousel(lithoContext, item)
                }
            }
            // Gives the row an 11dp left inset. Only index 0 is checked, so if the first item
            // matched no type, no card gets this margin.
            if (i == 0 && carouselItem != null) {
                carouselItem.marginDip(YogaEdge.LEFT, 11.0F)
            }
            // The touch action closes over this loop's item, so a click on a card runs that card's
            // own action.
            val contentBuilder = EventContainer.create(lithoContext)
                    .content(carouselItem)
                    .touchAction { view: View, motionEvent: MotionEvent ->
                        when (Helpers.isHovering(motionEvent)) {
                            TouchResult.DOWN -> {
                                // Pressing scales the card by 0.96 over 100ms, so the 140dp logo
                                // card shrinks to about 134dp.
                                ViewCompat.animate(view).setDuration(100).scaleX(0.96f).scaleY(0.96f).start()
                            }
                            TouchResult.UP -> {
                                ViewCompat.animate(view).setDuration(100).scaleX(1f).scaleY(1f).start()
                            }
                            TouchResult.CLICKED -> {
                                // A click restores full size before the action runs, so the card
                                // is not left shrunk.
                                ViewCompat.animate(view).setDuration(100).scaleX(1f).scaleY(1f).start()
                                Helpers.executeAction(lithoContext.androidContext, activity, item.action)
                            }
                            else -> {

                            }
                        }
                        true
                    }
            // Each wrapped card goes into its own Column before being appended, so the binder's
            // order matches the items' order.
            binder.appendItem(
                    Column.create(lithoContext)
                            .child(contentBuilder)
                            .build()
            )
        }
        return lithoComponent
    }

    /**
     * Has the same body as the top-level getImageController in the poster package; inside this
     * class, calls resolve to this member. Each call builds a new controller, so every image gets
     * its own.
     */
    fun getImageController(imageUrl: String): DraweeController? {
        return Fresco.newDraweeControllerBuilder()
                .setUri(imageUrl)
                .build()
    }


}
