/*
 * Tests the events screens in a Host activity driven by the Stage helpers, with MedaServer started
 * on Stage.PORT and the user signed in before each test, and stopped after. Event cards are Litho
 * components that are never laid out here, so they are reached through private fields via
 * reflection and tapped by calling their touch action. toGate() goes from a card to a started
 * payment activity, which Stage.payAtGate then completes or declines. Ticket pages are checked by
 * decoding their QR bitmaps with ZXing and comparing the result with the server's verification
 * codes.
 */
package com.obmera.medachat.ui.contents

import android.Manifest
import android.content.Intent
import android.provider.CalendarContract
import android.provider.MediaStore
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import com.facebook.litho.LithoView
import com.facebook.litho.widget.Recycler
import com.facebook.litho.widget.RecyclerBinder
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obmera.medachat.R
import com.obmera.medachat.ui.airtime.NoYogaLithoView
import com.obmera.medachat.ui.school.Host
import com.obmera.medachat.ui.school.SpecificSoldTicket
import com.obmera.medachat.ui.school.Stage
import com.obmera.medachat.view.WrappingViewPager
import com.obmera.medachat.ui.onboarding.OnboardingAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.MedaServer

/** Events: the list opens an event's sheet, tickets bought through the gate, My tickets and the ticket view. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoYogaLithoView::class], instrumentedPackages = ["com.facebook.litho"])
class EventsTest {
    /**
     * The buyer, passed to sign-in, the gate and direct purchases.
     */
    private val me = 251911000001L

    @Before
    fun setUp() {
        // Each test starts its own server on the fixed Stage port.
        MedaServer.start(Stage.PORT)
        Stage.signIn(me)
    }

    @After
    fun tearDown() = MedaServer.stop()

    /**
     * Reads a field declared on the receiver's own class, private ones included, with an unchecked
     * cast to T. getDeclaredField does not search superclasses.
     */
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * The current screen sits two nav hosts deep: the activity's primary navigation fragment, then
     * that fragment's own.
     */
    private fun current(host: Host) = host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!

    /** The QR a ticket page shows, read back. */
    private fun qr(page: View): String {
        // The ARGB pixels are copied into an array for RGBLuminanceSource, binarised, then
        // decoded. The decode throws if no QR code is found.
        val b = (page.findViewById<ImageView>(R.id.qrView2).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    // Litho lays nothing out here: the list's cards are read from its binder and touched as a card would be
    private fun binder(host: Host) = (((current(host) as Events).requireView().findViewById<ViewGroup>(R.id.events_container).getChildAt(0) as LithoView)
        .componentTree!!.field<Recycler>("mRoot")).field<RecyclerBinder>("binder")

    /**
     * Calls the card component's private touchAction with a new View and a synthetic ACTION_UP at
     * (0,0); the returned boolean is ignored.
     */
    private fun tapCard(host: Host, i: Int) = binder(host).getRenderInfoAt(i).component
        .field<(View?, MotionEvent?) -> Boolean>("touchAction")(View(host), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

    /**
     * A second event, EV-0002, with an empty tickets array, seeded only in the tests that need it.
     */
    private val soldOut = "{'events':[{'event_id':'EV-0002','event_name':'Sold Out','event_category':'Music','event_description':'',"+
        "'event_location':'Adama','lon':39.27,'lat':8.54,'event_organizer':'Meda Events','event_image':'','days':3,'tickets':[]}]}"

    /** From the list's card to the sheet, two VIP tickets, Pay: the gate is started. */
    private fun toGate(): Host {
        // With no extra seed, the list holds one event, EV-0001.
        val host = Stage.open(R.navigation.events_nav)
        Stage.waitFor { binder(host).itemCount == 1 }
        tapCard(host, 0)
        // The sheet's fragment tag is "Event: " plus the event id.
        val sheet = host.supportFragmentManager.findFragmentByTag("Event: EV-0001") as ContentsBottomSheet
        val rows = sheet.requireView().findViewById<LinearLayout>(R.id.pricing_lists)
        // Three price rows are expected; row 1 is the VIP type EV-0001-T2.
        Stage.waitFor { rows.childCount == 3 }
        assertEquals("Jazz Night", sheet.requireView().findViewById<TextView>(R.id.name_of_event).text.toString())

        val vip = rows.getChildAt(1)
        Stage.tap(vip)
        Stage.waitFor { sheet.selected.value?.selectedTicketType == "EV-0001-T2" }
        // Spinner position 1 means two tickets, and the total reads 1,000.00, so each VIP ticket
        // here costs 500.00.
        vip.findViewById<Spinner>(R.id.amount_of_tickets).setSelection(1)
        val pay = sheet.requireView().findViewById<TextView>(R.id.pay_text)
        Stage.waitFor { pay.text.toString() == "Continue Payment (1,000.00 Birr)" }
        Stage.tap(sheet.requireView().findViewById(R.id.pay_button))
        // A started activity awaiting a result marks the gate as open.
        Stage.waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        return host
    }

    @Test
    fun aCardOpensTheSheetAndTicketsBoughtThroughTheGateShowAQrEach() {
        val host = toGate()
        Stage.payAtGate(host, me)

        // After payment, the ticket view replaces the list once its pager has an adapter.
        Stage.waitFor { current(host) is EventInvoice && current(host).view?.findViewById<WrappingViewPager>(R.id.pager)?.adapter != null }
        val ticket = current(host).requireView()
        assertEquals("Jazz Night - VIP", ticket.findViewById<TextView>(R.id.voucherdenomination).text.toString())
        val pages = (ticket.findViewById<WrappingViewPager>(R.id.pager).adapter as OnboardingAdapter)
        // One page per ticket bought.
        assertEquals(2, pages.count)
        // Each page's QR must read "EventRedeemer::" plus the server's verification code, in the
        // same order as the codes.
        val sold = (current(host).requireArguments()["ticket"] as SpecificSoldTicket).ticket_code
        val codes = Stage.post("/school/dev/events/tickets/$sold", null).getJSONObject("result").getJSONArray("ticket_verification_codes")
        assertEquals((0..1).map { "EventRedeemer::" + codes.getJSONObject(it).getString("verification_code") },
            pages.field<List<View>>("pages").map { qr(it) })
    }

    @Test
    fun twoEventsGiveACardEachInTheirOrder() {
        // The seeded event becomes card 1, after EV-0001, and opens its own sheet.
        MedaServer.seed(soldOut)
        val host = Stage.open(R.navigation.events_nav)
        Stage.waitFor { binder(host).itemCount == 2 }
        tapCard(host, 1)
        assertTrue(host.supportFragmentManager.findFragmentByTag("Event: EV-0002") != null)
    }

    @Test
    fun aClosedGateActivatesNoTicketAndTheWaitOffersRetryAndClose() {
        val host = toGate()
        // With the gate declined, the list stays and shows the waiting view; close hides it and
        // shows linearLayout7.
        Stage.payAtGate(host, me, pay = false)
        val list = current(host).requireView()
        Stage.waitFor { list.findViewById<View>(R.id.askmedaforticket).visibility == View.VISIBLE }
        assertTrue(current(host) is Events)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.waiting_for_payment).visibility)
        Stage.tap(list.findViewById(R.id.closebutton))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.waiting_for_payment, R.id.linearLayout7).map { list.findViewById<View>(it).visibility })
    }

    @Test
    fun myTicketsListsABoughtTicketWhoseViewMarksTheRedeemedAndSharesSavesAndAddsToCalendar() {
        // Buys two regular tickets directly and redeems the first code.
        val first = Stage.buyTicket(me, "EV-0001-T1", 2)
        Stage.post("/school/dev/events/redeem_ticket", """{"redeemer":"251922000002","verificationCode":"$first"}""")
        val host = Stage.open(R.navigation.events_nav)
        host.findViewById<Toolbar>(R.id.eventstoolbar).menu.performIdentifierAction(R.id.mytickets, 0)
        Stage.waitFor { current(host) is EventHistory && current(host).requireView().findViewById<LinearLayout>(R.id.events_container).childCount == 1 }
        val row = current(host).requireView().findViewById<LinearLayout>(R.id.events_container).getChildAt(0)
        // The row shows name, type and a count of 2.
        assertEquals(listOf("Jazz Night - Regular", "Regular", "2"), listOf(R.id.ticket_name, R.id.ticket_type, R.id.ticket_amount).map { row.findViewById<TextView>(it).text.toString() })
        row.performClick()
        Stage.waitFor { current(host) is EventInvoice && current(host).view?.findViewById<View>(R.id.vouchercontent)?.visibility == View.VISIBLE }
        val ticket = current(host).requireView()
        // Only the first page is marked redeemed, and the position label reads "1 of 2".
        assertEquals(listOf(View.VISIBLE, View.GONE), (ticket.findViewById<WrappingViewPager>(R.id.pager).adapter as OnboardingAdapter)
            .field<List<View>>("pages").map { it.findViewById<View>(R.id.already_redeemed).visibility })
        assertEquals("1 of 2", ticket.findViewById<TextView>(R.id.position_ind).text.toString())

        Stage.tap(ticket.findViewById(R.id.sharebutton))
        // Share starts a chooser; the inner intent in EXTRA_INTENT carries the text.
        val share = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Jazz Night - Regular"))
        Stage.tap(ticket.findViewById(R.id.calendar))
        shadowOf(host).nextStartedActivity.let {
            assertEquals(Intent.ACTION_INSERT to CalendarContract.Events.CONTENT_URI, it.action to it.data)
            assertEquals("Jazz Night - Regular", it.getStringExtra(CalendarContract.Events.TITLE))
        }
        // Storage permissions are granted before the download is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Stage.tap(ticket.findViewById(R.id.downloadticket))
        // Saving inserts an image into MediaStore whose title starts with the ticket name and
        // position.
        Stage.waitFor { shadowOf(host.contentResolver).insertStatements.isNotEmpty() }
        assertTrue(shadowOf(host.contentResolver).insertStatements.last().contentValues.getAsString(MediaStore.Images.Media.TITLE)
            .startsWith("Jazz Night - Regular (1 of 2) | Meda Events"))
    }

    @Test
    fun anEventWithNoTicketsLeftOffersNoPurchase() {
        MedaServer.seed(soldOut)
        val host = Stage.open(R.navigation.events_nav)
        // as the discovery page's action to the events does
        current(host).findNavController().navigate(R.id.events, bundleOf("eventId" to "EV-0002"))
        Stage.waitFor { host.supportFragmentManager.findFragmentByTag("Event: EV-0002") != null }
        val sheet = (host.supportFragmentManager.findFragmentByTag("Event: EV-0002") as ContentsBottomSheet).requireView()
        Stage.waitFor { sheet.findViewById<View>(R.id.information_container).visibility == View.VISIBLE }
        assertEquals("Sold Out", sheet.findViewById<TextView>(R.id.name_of_event).text.toString())
        // With no tickets there are no price rows, and the pay button is hidden.
        assertEquals(0, sheet.findViewById<LinearLayout>(R.id.pricing_lists).childCount)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.pay_button).visibility)
    }
}
