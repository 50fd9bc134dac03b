/*
 * Renders the discovery screen as a single Litho tree set into discoveryRows. onViewCreated gets a
 * cached result and a LiveData from the view model, shows the cached result at once, then rebuilds
 * on each emission. show() puts the header first, then each row: a NakedRow adds its one content,
 * and a ContainedRow adds a title bar with an optional logo and "see all" link above its contents.
 * content() maps each content type to its component, and tappable() wraps a component so that a
 * detected click runs an action through Helpers.
 */
package com.obmera.medachat.ui.discoverypage

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.Row
import com.facebook.litho.fresco.FrescoImage
import com.facebook.litho.widget.Text
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaPositionType
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.BirrButton.BirrButtonList
import com.obmera.medachat.ui.RowComponents.BirrKeyPadButton
import com.obmera.medachat.ui.RowComponents.Carousel
import com.obmera.medachat.ui.RowComponents.ContainedRow
import com.obmera.medachat.ui.RowComponents.Content
import com.obmera.medachat.ui.RowComponents.EventCard
import com.obmera.medachat.ui.RowComponents.EventCardComponent.EventCardComponent
import com.obmera.medachat.ui.RowComponents.EventContainer
import com.obmera.medachat.ui.RowComponents.Header
import com.obmera.medachat.ui.RowComponents.Image
import com.obmera.medachat.ui.RowComponents.NakedRow
import com.obmera.medachat.ui.RowComponents.Poster.Poster
import com.obmera.medachat.ui.RowComponents.Poster.getImageController
import com.obmera.medachat.ui.RowComponents.actionData
import com.obmera.medachat.ui.RowComponents.carousel.CarouselView
import com.obmera.medachat.ui.RowComponents.keyPadButtons
import com.obmera.medachat.ui.auth.authKodeinModule
import kotlinx.android.synthetic.main.discoverypage.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * The discoveryPage destination: the header and rows of the UI in Remote Config's
 * DYNAMICCONTENTSCREEN, the last fetched one first. A tap runs its action through
 * Helpers.executeAction.
 */
class DiscoveryPage : BaseFragment() {

    /**
     * Built lazily on first access. It extends the parent container with the auth and discovery
     * modules, which supply the view model resolved below.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(discoveryPageKodeinModule)
    }

    override val layoutId = R.layout.discoverypage

    private val viewModel: DiscoveryPageViewModel by instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cached half is drawn at once so the screen has content before the LiveData delivers.
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, even if the
        // fragment lives on.
        val (cached, contents) = viewModel.getContents(requireActivity())
        cached?.let { show(it) }
        contents.observe(viewLifecycleOwner, Observer { show(it) })
    }

    /** A result with no UI (an empty or broken config) keeps what is shown. */
    private fun show(result: FetchResult) {
        val ui = result.uiData ?: return
        val c = ComponentContext(requireContext())
        val page = Column.create(c).child(header(c, ui.header))
        // A row that is neither NakedRow nor ContainedRow adds nothing. The nullable children (no
        // logo, no seeAllAction, an unknown content) rely on Litho's child leaving a null out. A
        // missing logo size defaults to 30dp, and titleColor goes through Color.parseColor, which
        // throws on a malformed colour string.
        ui.rows.forEach { row ->
            when (row) {
                is NakedRow -> page.child(content(c, row.content))
                is ContainedRow -> page.child(Column.create(c)
                    .child(Row.create(c).alignItems(YogaAlign.CENTER).paddingDip(YogaEdge.ALL, 11f)
                        .child(row.logo?.let { FrescoImage.create(c).controller(getImageController(it))
                            .widthDip(row.logowidth ?: 30f).heightDip(row.logoheight ?: 30f).marginDip(YogaEdge.RIGHT, 8f) })
                        .child(Text.create(c).text(row.title).textSizeSp(18f).flexGrow(1f)
                            .textColor(Color.parseColor(row.titleColor)).typeface(Helpers.createTypeFace(requireContext(), row.fontName, row.bold, row.italic)))
                        .child(row.seeAllAction?.let { tappable(c, Text.create(c).text(getString(R.string.discoveryPageSeeAll)).textSizeSp(14f), it) }))
                    .apply { row.contents.forEach { child(content(c, it)) } })
            }
        }
        // Replaces the whole tree, so each result discards the previous layout rather than merging
        // with it.
        discoveryRows.setComponent(page.build())
    }

    private fun header(c: ComponentContext, header: Header): Component.Builder<*> {
        val texts = Column.create(c).paddingDip(YogaEdge.ALL, 16f)
        // shouldContainName is nullable, so only an explicit true adds the greeting with the
        // user's first name.
        if (header.shouldContainName == true)
            texts.child(Text.create(c).text(getString(R.string.discoveryPageGreeting, viewModel.getUserInfo().firstName)).textSizeSp(14f).textColor(Color.WHITE))
        header.promotionalContent.forEach {
            // A missing fontSize becomes 20 and a missing marginVertical 0, both in dip; textColor
            // is parsed the same way as the row titles.
            texts.child(Text.create(c).text(it.text).textSizeDip(it.fontSize ?: 20f).textColor(Color.parseColor(it.textColor))
                .typeface(Helpers.createTypeFace(requireContext(), it.fontName, it.bold, it.italic)).marginDip(YogaEdge.VERTICAL, it.marginVertical ?: 0f))
        }
        // The background image is absolutely positioned at 100% by 100%, so it fills the area
        // behind the texts without adding height; the header's size comes from the texts and their
        // padding.
        return tappable(c, Column.create(c).backgroundColor(Color.DKGRAY)
            .child(header.promotionalBackground?.let { FrescoImage.create(c).controller(getImageController(it))
                .actualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).positionType(YogaPositionType.ABSOLUTE).widthPercent(100f).heightPercent(100f) })
            .child(texts), header.promotionalAction)
    }

    private fun content(c: ComponentContext, content: Content): Component.Builder<*>? {
        // Poster, EventCardComponent and CarouselView need an AppCompatActivity; this cast throws
        // if the host activity is another kind.
        val activity = requireActivity() as AppCompatActivity
        // In a keypad row every item must be a BirrKeyPadButton with a non-null amount, or the
        // cast or !! throws. The tapped amount is mapped back to its item with indexOf, so with
        // amounts [50, 50] a tap on either button runs item 0's action.
        return when (content) {
            is Image -> Poster.create(c).image(content).activity(activity).clipBackground(null)
            is EventCard -> EventCardComponent.create(c).eventCard(content).activity(activity)
            is Carousel -> CarouselView(c, activity, requireContext(), content).createComponent()
            is keyPadButtons -> content.items.map { (it as BirrKeyPadButton).amount!! }.let { amounts ->
                BirrButtonList.create(c).amounts(amounts).choiceAction { amount ->
                    Helpers.executeAction(c.androidContext, activity, content.items[amounts.indexOf(amount)].action)
                }
            }
            else -> null
        }
    }

    /** Runs [action] on a tap, as the carousel's items do. */
    private fun tappable(c: ComponentContext, content: Component.Builder<*>, action: actionData?) =
        EventContainer.create(c).content(content).touchAction { _: View?, event: MotionEvent? ->
            if (Helpers.isHovering(event) == TouchResult.CLICKED)
                // Runs only when isHovering classes the event as CLICKED; other motion events run
                // nothing.
                Helpers.executeAction(c.androidContext, requireActivity() as AppCompatActivity, action)
            // Returns true for every event, whether or not an action ran.
            true
        }
}
