/*
 * Pays a school fee through the gate against a local server that is started and signed into before
 * each test and stopped after it. payPending() opens the school graph and waits for both fees,
 * with the first one priced. It then opens that fee's invoice, checks it is Pending, and taps Pay
 * until a gate activity is requested. The first test pays and checks the invoice, the refreshed
 * list, and the Cacher entry. The second closes the gate and checks that the screen and the server
 * still show the full amount.
 */
package com.obmera.medachat.ui.school

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.obmera.medachat.storage.Cacher
import android.widget.TextView
import com.obmera.medachat.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.MedaServer

/** A fee paid through the MedaPay gate, then activated, shows as paid. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {
    private val me = 251911000001L

    @Before
    fun setUp() {
        MedaServer.start(Stage.PORT)
        Stage.signIn(me)
    }

    @After
    fun tearDown() = MedaServer.stop()

    /** Opens the pending fee's invoice and taps Pay: the gate is started. */
    private fun payPending(): Host {
        val host = Stage.open(R.navigation.school_nav)
        val list = host.findViewById<LinearLayout>(R.id.schoolpaymentlist)
        // Both fees must be listed, and the first row's price visible, before that row is tapped.
        Stage.waitFor { list.childCount == 2 && list.getChildAt(0).findViewById<View>(R.id.pricecontainer).visibility == View.VISIBLE }
        Stage.tap(list.getChildAt(0))
        // The nullable lookup keeps the poll returning false until the invoice view exists.
        Stage.waitFor { host.findViewById<TextView?>(R.id.paymentstatus) != null }
        assertEquals("Pending", host.findViewById<TextView>(R.id.paymentstatus).text.toString())
        Stage.tap(host.findViewById(R.id.paymentschoolbutton))
        // The gate counts as started once the host has an activity started for result.
        Stage.waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        return host
    }

    @Test
    fun aPendingFeePaidThroughTheGateShowsAsPaid() {
        val host = payPending()
        Stage.payAtGate(host, me)
        Stage.waitFor { host.findViewById<TextView>(R.id.paymentstatus).text.toString() == "Paid" }
        assertEquals(View.GONE, host.findViewById<View>(R.id.paymentschoolbutton).visibility)

        // back on the list, the fresh fees replace the cached ones: both paid, on screen and in this phone's cache
        host.findViewById<Toolbar>(R.id.schooltoolbar).children.first { it is ImageButton }.performClick()
        // The list is looked up as nullable on each poll. The poll passes once both rows show
        // Paid.
        Stage.waitFor { host.findViewById<View?>(R.id.schoolpaymentlist)?.let { l -> (l as LinearLayout).childCount == 2 &&
            l.children.all { it.findViewById<TextView>(R.id.paidentaller).text == "Paid" } } == true }
        // The cache entry keyed by the user id must hold only fees with outstanding_amount 0.0.
        Stage.waitFor { Cacher.retrive(FeesCache::class, "$me")!!.fees.all { it.second.outstanding_amount == 0.0 } }
    }

    @Test
    fun aClosedGateActivatesNothingAndTheFeeStaysPending() {
        val host = payPending()
        Stage.payAtGate(host, me, pay = false)
        // Advances the main looper by two seconds, so delayed work has run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("Pay 2,500.00 Br", host.findViewById<TextView>(R.id.paymenttext).text.toString())
        assertEquals("Pending", host.findViewById<TextView>(R.id.paymentstatus).text.toString())
        // The invoice is nested two levels down: the host's primary fragment, then that fragment's
        // primary child.
        val fee = (host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as Invoice).feeId
        // Asks the server directly, with the API key from its settings, and requires exactly
        // 2500.0 outstanding.
        assertEquals(2500.0, SchoolViewModel.service.getFee(fee, mapOf("X-API-Key" to MedaServer.setting("meda.schoolApiKey"))).execute().body()!!.fee!!.outstanding_amount, 0.0)
    }
}
