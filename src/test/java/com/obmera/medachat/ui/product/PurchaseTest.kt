/*
 * Exercises the purchase deep link against a local server that is started and signed into before
 * each test and stopped after it. open() launches MainActivity with a VIEW intent for the server's
 * purchase path plus a code. It then fetches the PurchaseBottomSheet stored under the tag
 * "megapayment". buy() checks what the sheet offers, taps purchase, waits for the gate activity to
 * be requested, and has Stage pay or close the gate. It returns the report text, which the first
 * two tests compare with string resources. The last test opens an unknown code instead.
 */
package com.obmera.medachat.ui.product

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.school.Stage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MedaServer

/** The purchase deep link opens the product sheet, which pays the item through the gate. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val me = 251911000001L

    @Before
    fun setUp() {
        MedaServer.start(Stage.PORT)
        Stage.signIn(me)
    }

    @After
    fun tearDown() = MedaServer.stop()

    private fun open(code: String): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("${Stage.server}/purchase/$code"), RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        // The non-null cast throws if no fragment carries that tag, so the deep link must have
        // added the sheet during setup().
        return main to (main.supportFragmentManager.findFragmentByTag("megapayment") as PurchaseBottomSheet).requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Opens the item's sheet by the deep link, checks what it offers, buys it at the gate (or closes the gate) and returns the report. */
    private fun buy(pay: Boolean): String {
        val (main, sheet) = open("ITEM-1")
        // The item loads asynchronously, so the test polls until the content view shows before
        // reading any text.
        Stage.waitFor { sheet.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        assertEquals(listOf("Monthly plan", "Offered by Meda Demo Org", "150.00 Br"),
            listOf(text(sheet, R.id.paymentName), text(sheet, R.id.paymentOrg), text(sheet, R.id.purchasePriceBottom)))
        Stage.tap(sheet.findViewById(R.id.purchasebutton))
        // Waits until the sheet has started an activity for result, which is the moment
        // Stage.payAtGate is called.
        Stage.waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        // pay chooses between paying and closing the gate. The result view then shows the matching
        // report.
        Stage.payAtGate(main, me, pay)
        Stage.waitFor { sheet.findViewById<View>(R.id.paymentresult).visibility == View.VISIBLE }
        return text(sheet, R.id.reporttext)
    }

    @Test
    fun theDeepLinkShowsTheItemAndPaysIt() =
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.paymentsuccessfull), buy(pay = true))

    @Test
    fun aClosedGateReportsTheCancel() =
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.paymentcanceled), buy(pay = false))

    @Test
    fun anUnknownItemSaysSo() {
        val sheet = open("NO-SUCH").second
        Stage.waitFor { sheet.findViewById<View>(R.id.errorText).visibility == View.VISIBLE }
        // The error text is compared literally, not through a string resource.
        assertEquals("Oops, We ran into some problem.", text(sheet, R.id.errorText))
        // For an unknown code, the content stays hidden while the error shows.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.content).visibility)
    }
}
