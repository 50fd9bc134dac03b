/*
 * Builds one Litho card for an event: a rounded Card holding a Fresco image across the top, then a
 * row with a small date badge (three-letter month over an orange band, day number below) beside a
 * column with the formatted date, event name, a location line and a price line. The two icon lines
 * draw a glyph from a string resource in the typeface loaded from fonts/fa.ttf, then a grey
 * caption. Touch behaviour depends on the customClicker prop. When it is false, the card is
 * clickable and gets a touch handler bound to onTouch, which shrinks the card on press, restores
 * it on release, and on a click calls Helpers.executeAction with the card's action. When it is
 * true, the card has no handler here.
 */
package com.obmera.medachat.ui.RowComponents.EventCardComponent

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.EventCard
import com.afollestad.materialdialogs.utils.MDUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.Row
import com.facebook.litho.TouchEvent
import com.facebook.litho.annotations.FromEvent
import com.facebook.litho.annotations.LayoutSpec
import com.facebook.litho.annotations.OnCreateLayout
import com.facebook.litho.annotations.OnEvent
import com.facebook.litho.annotations.Param
import com.facebook.litho.annotations.Prop
import com.facebook.litho.fresco.FrescoImage
import com.facebook.litho.widget.Card
import com.facebook.litho.widget.Text
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaJustify

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Stateless spec. Litho calls onCreateLayout with the current props each time it lays out
 * EventCardComponent. onTouch is only reached through the handler built by
 * EventCardComponent.onTouch inside that layout, so all per-card data reaches it through the
 * captured lambda.
 */
@LayoutSpec
object EventCardComponentSpec {
    /**
     * Wraps an image URL in a Fresco controller whose request carries ResizeOptions, so Fresco can
     * decode a bitmap scaled down toward w by h instead of at full source resolution. Like any
     * Fresco.newDraweeControllerBuilder call, it needs Fresco to have been initialized first.
     */
    private fun getImageController(imageUrl: String, w: Int, h: Int): DraweeController {
        // Uri.parse does not validate the string. A malformed URL only shows up later, as a failed
        // load inside Fresco, not as an exception here.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(ResizeOptions(w, h))
                .build()
        // A new controller is built on every layout pass. It is not shared between cards, so each
        // FrescoImage owns its own request.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build()
    }
    /**
     * eventCard supplies all displayed data. customClicker is optional and, as a Boolean prop left
     * unset, is false, which enables the built-in touch handling. activity is needed both for the
     * window size used to size the image and for executeAction on click.
     */
    @OnCreateLayout
    fun onCreateLayout(c: ComponentContext?,
                       @Prop eventCard: EventCard,
                       @Prop(optional = true) customClicker: Boolean,
                       @Prop activity: AppCompatActivity): Component? {
        // A missing date falls back to 0 ms, the epoch. Date and Calendar both use the device's
        // default time zone, so the epoch shows as 1 January in zones at or east of UTC and as 31
        // December in zones west of it.
        val date = Date(eventCard.date?.toLong()?: 0)
        // Calendar.getInstance uses the default time zone. That makes the day read here agree with
        // date.month, which the month label reads from the same Date in local time.
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_MONTH is 1 to 31 and is printed unpadded in the badge. Example: millis 0 in a
        // UTC+3 zone is 1 January 1970 03:00, so day is 1 and the badge reads JAN over 1.
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Fully transparent black, used as the end of every card shadow gradient so the shadow
        // fades to nothing.
        val shadowEndColor = 0x00000000
        // Black at alpha 100 of 255, roughly 39% opacity. Both cards use it as the shadow start,
        // so the outer card and the date badge have matching shadows.
        val shadowStartColor = Color.argb(100, 0,0,0)
        // Outer column spans the parent width with 11 dp side padding. The single Card child holds
        // the whole visible card, and its content column stacks the image above the info row.
        return Column.create(c)
                .widthPercent(100f)
                .paddingDip(YogaEdge.HORIZONTAL, 11f)
                .child(
                        Card.create(c)
                                .clipChildren(true)
                                .clipToOutline(true)
                                .clickable(!customClicker)
                                .touchHandler(
                                        if (!customClicker)
                                            EventCardComponent.onTouch(c, {
                                                // Runs only when onTouch reports CLICKED. c is
                                                // asserted non-null here because executeAction needs
                                                // an Android context. The lambda captures activity
                                                // and eventCard from this layout pass, so a click
                                                // acts on the props the card was last laid out with.
                                                Helpers.executeAction(c!!.androidContext, activity, eventCard.action)
                                            })
                                        else null
                                )
                                .widthPercent(100f)
                                .cornerRadiusDip(15f)
                                        .shadowEndColor(shadowEndColor)
                                        .shadowStartColor(shadowStartColor)
                                .content(
                                        Column.create(c)
                                                .widthPercent(100f)
                                                .child(
                                                            FrescoImage.create(c)
                                                                    .widthPercent(100f)
                                                                    .heightDip(eventCard.imageHeight ?: 0f)
                                                                    .controller(
                                                                            getImageController(
                                                                                    eventCard.backgroundImage!!,
                                                                                    with(MDUtil) { activity.windowManager.getWidthAndHeight() }.first.toInt(),
                                                                                    (eventCard.imageHeight?:0f).toInt()
                                                                            )
                                                                    )
                                                                    .actualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                                                )
                                                .child(
                                                        Row.create(c)
                                                                .alignItems(YogaAlign.FLEX_START)
                                                                .marginDip(YogaEdge.VERTICAL, 17f)
                                                                .widthPercent(100f)
                                                                .paddingDip(YogaEdge.HORIZONTAL, 7f)
                                                                .child(
                                                                        Card.create(c)
                                                                                .clipChildren(true)
                                                                                .clipToOutline(true)
                                                                                .cornerRadiusDip(11f)
                                                                                .minWidthAttr(-2)
                                                                                .shadowEndColor(shadowEndColor)
                                                                                .shadowStartColor(shadowStartColor)
                                                                                .paddingDip(YogaEdge.BOTTOM, 4f)
                                                                                .content(
                                                                                        Column.create(c)
                                                                                                .alignItems(YogaAlign.CENTER)
                                                                                                .minWidthDip(50f)
                                                                                                .child(
                                                                                                        Row.create(c)
                                                                                                                .backgroundColor(Color.parseColor("#F56A05"))
                                                                                                                .widthPercent(100f)
                                                                                                                .justifyContent(YogaJustify.CENTER)
                                                                                                                .child(
                                                                                                                        Text.create(c)
                                                                                                                                .textStyle(Typeface.BOLD)
                                                                                                                                .text(
                                                                                                                                        DateFormatSymbols(Locale.ENGLISH).months[date.month]
                                                                                                                                                .take(3)
                                                                                                                                                .toUpperCase()
                                                                                                                                )
                                                                                                                                .textSizeSp(9f)
                                                                                                                                .textColor(Color.WHITE)
                                                                                                                                .build()
                                                                                                                )
                                                                                                                .paddingDip(YogaEdge.VERTICAL, 1.3f)
                                                                                                                .build()
                                                                                                )
                                                                                                .child(
                                                                                                        Text.create(c)
                                                                                                                .marginDip(
                                                                                                                        YogaEdge.HORIZONTAL,
                                                                                                                        12f
                                                                                                                )
                                                                                                                .textSizeSp(23f)
                                                                                                                .textStyle(Typeface.BOLD)
                                                                                                                .textColor(Color.BLACK)
                                                                                                                .text(day.toString())
                                                                                                                .build()
                                                                                                )
                                                                                                .build()
                                                                                )
                                                                                .build()
                                                                )
                                                                .child(
                                                                        Column.create(c)
                                                                                .marginDip(YogaEdge.LEFT, 10f)
                                                                                .child(
                                                                                        Text.create(c)
                                                                                                .textStyle(Typeface.BOLD)
                                                                                                .text(Helpers.eventifyDateFromMillis(eventCard.date?.toLong()?: 0))
                                                                                                .textSizeSp(12f)
                                                                                                .textColor(Color.parseColor("#F56A05"))
                                                                                                .build()
                                                                                )
                                                                                .child(
                                                                                        Text.create(c)
                                                                                                .textStyle(Typeface.BOLD)
                                                                                                .text(eventCard.eventName)
                                                                                                .textSizeSp(17.2f)
                                                                                                .marginDip(YogaEdge.TOP, -2f)
                                                                                                .textColor(Color.BLACK)
                                                                                                .build()
                                                                                )
                                                                                .child(
                                                                                        Row.create(c)
                                                                                                .let {
                                                                                                    // Adds the location icon. c!! is required because
                                                                                                    // the typeface comes from the application context.
                                                                                                    // The text is the string resource
                                                                                                    // fa_icon_map_marker, drawn in the font from
                                                                                                    // fonts/fa.ttf rather than the default one. Its 2 dp
                                                                                                    // top margin nudges the glyph down to sit level with
                                                                                                    // the caption beside it.
                                                                                                    it.child(
                                                                                                            Text.create(
                                                                                                                    c
                                                                                                            )
                                                                                                                    .typeface(
                                                                                                                            Helpers.createTypeFace(
                                                                                                                                    c!!.applicationContext,
                                                                                                                                    "fonts/fa.ttf"
                                                                                                                            )
                                                                                                                    )
                                                                                                                    .text(
                                                                                                                            c.applicationContext.resources
                                                                                                                                    .getString(
                                                                                                                                            R.string.fa_icon_map_marker
                                                                                                                                    )
                                                                                                                    )
                                                                                                                    .textSizeSp(11f)
                                                                                                                    .marginDip(YogaEdge.TOP, 2f)
                                                                                                                    .textColor(Color.parseColor("#8C939D"))
                                                                                                                    .build()
                                                                                                    )
                                                                                                }
                                                                                                .alignItems(YogaAlign.CENTER)
                                                                                                .let {
                                                                                                    // Location caption, 4 dp to the right of the icon,
                                                                                                    // in the same grey and 11 sp size. The label is
                                                                                                    // built by string concatenation, so if location were
                                                                                                    // null the caption would read "Location: null".
                                                                                                    it.child(
                                                                                                            Text.create(
                                                                                                                    c
                                                                                                            )
                                                                                                                    .marginDip(YogaEdge.LEFT, 4f)
                                                                                                                    .text("Location: " + eventCard.location)
                                                                                                                    .textSizeSp(11f)
                                                                                                                    .textColor(Color.parseColor("#8C939D"))
                                                                                                                    .build()
                                                                                                    )
                                                                                                }
                                                                                                .build()
                                                                                )
                                                                                .let {
                                                                                    // Appends the price row as the last child of the
                                                                                    // info column. It mirrors the location row: icon
                                                                                    // text first, then caption, with alignItems CENTER
                                                                                    // applied to the row so both texts are vertically
                                                                                    // centred against each other.
                                                                                    it.child(
                                                                                            Row.create(c)
                                                                                                    .let {
                                                                                                        // Ticket icon for the price line. The typeface is
                                                                                                        // loaded again through Helpers.createTypeFace with
                                                                                                        // the same asset path, and c!! again requires a
                                                                                                        // non-null context. The 2 dp top margin matches the
                                                                                                        // location icon so both rows line up the same way.
                                                                                                        it.child(
                                                                                                                Text.create(
                                                                                                                        c
                                                                                                                )
                                                                                                                        .typeface(
                                                                                                                                Helpers.createTypeFace(
                                                                                                                                        c!!.applicationContext,
                                                                                                                                        "fonts/fa.ttf"
                                                                                                                                )
                                                                                                                        )
                                                                                                                        .text(
                                                                                                                                c.applicationContext.resources
                                                                                                                                        .getString(
                                                                                                                                                R.string.fa_icon_ticket_alt
                                                                                                                                        )
                                                                                                                        )
                                                                                                                        .textSizeSp(11f)
                                                                                                                        .marginDip(YogaEdge.TOP, 2f)
                                                                                                                        .textColor(Color.parseColor("#8C939D"))
                                                                                                                        .build()
                                                                                                        )
                                                                                                    }
                                                                                                    .alignItems(YogaAlign.CENTER)
                                                                                                    .let {
                                                                                                        // Each entry in prices is converted with toFloat.
                                                                                                        // Values above zero print as themselves followed by
                                                                                                        // " Birr". Zero and negative values print as "Free".
                                                                                                        // Results are joined with " , ". Example: prices 0
                                                                                                        // and 250 give "Price: Free , 250 Birr". An empty
                                                                                                        // list leaves just "Price: ".
                                                                                                        it.child(
                                                                                                                Text.create(
                                                                                                                        c
                                                                                                                )
                                                                                                                        .marginDip(YogaEdge.LEFT, 4f)
                                                                                                                        .text(
                                                                                                                                "Price: " + eventCard.prices
                                                                                                                                        .map {price->
                                                                                                                                            if  (price.toFloat() > 0f) "$price Birr"
                                                                                                                                            else "Free"
                                                                                                                                        }.joinToString(" , ")
                                                                                                                        )
                                                                                                                        .textSizeSp(11f)
                                                                                                                        .textColor(Color.parseColor("#8C939D"))
                                                                                                                        .build()
                                                                                                        )
                                                                                                    }
                                                                                                    .build()
                                                                                    )
                                                                                }
                                                                                .build()
                                                                )
                                                                .build()
                                                )
                                                .build()
                                )
                                .build()
                )
                .build()
    }

    /**
     * Touch handler bound per card at layout time. clickAction is the lambda passed where the
     * handler is created; view and motionEvent come from Litho's TouchEvent. Every path returns
     * false, so this handler never marks an event as consumed.
     */
    @OnEvent(TouchEvent::class)
    fun onTouch(c: ComponentContext?, @Param clickAction: () -> Unit, @FromEvent view: View?, @FromEvent motionEvent: MotionEvent?): Boolean {
        // Helpers.isHovering maps the raw MotionEvent to a TouchResult. Only DOWN, UP and CLICKED
        // are acted on; any other result falls through to else and does nothing.
        val res = Helpers.isHovering(motionEvent)
        // Each branch only starts an animation and returns. Animations run asynchronously, so the
        // handler does not wait for them before returning.
        when (res) {
            // On press, the card scales to 98% for visible feedback.
            TouchResult.DOWN -> {
                // view!! throws if the event carries no view. The 0.98 scale over 100 ms is undone
                // by the UP or CLICKED branch, whose later animate call on the same view replaces
                // this one's scale target.
                ViewCompat.animate(view!!)
                        .setDuration(100)
                        .scaleX(0.98f)
                        .scaleY(0.98f)
                        .start()
                // False is returned even for the press, so the motion event stays unconsumed by
                // this handler.
                return false
            }
            // Release without a click, for whatever isHovering reports as UP, only restores the
            // size and runs no action.
            TouchResult.UP -> {
                // Returns the card to full scale over the same 100 ms, undoing the press shrink.
                ViewCompat.animate(view!!)
                        .setDuration(100)
                        .scaleX(1f)
                        .scaleY(1f)
                        .start()
                // No action runs on this path; only CLICKED calls clickAction.
                return false
            }
            // A completed click restores the scale first, so the card does not stay shrunk when
            // the action opens another screen.
            TouchResult.CLICKED -> {
                // Same 1.0 scale animation as the UP branch. A press that ends in CLICKED
                // therefore still returns the card to its normal size.
                ViewCompat.animate(view!!)
                        .setDuration(100)
                        .scaleX(1f)
                        .scaleY(1f)
                        .start()
                // start() returns immediately, so the action runs at once while the 100 ms restore
                // animation is still playing, not after it finishes.
                clickAction()
                // The click is still reported as unconsumed, the same as the other branches.
                return false
            }
            else -> return false
        }
    }
}
