/*
 * Follows a bought event ticket from the scanner to the redeemer screen, against a local server
 * shared by the class. The test grants camera permission, starts MainActivity, signs in, and buys
 * ticket EV-0001-T1 through Stage to get its code. It then opens the scanner and feeds it a QR
 * frame that reads "EventRedeemer::" followed by that code. The app moves to the eventRedeemer
 * destination, where the details and redeem button are checked. Redeeming the same code twice
 * succeeds the first time and shows an error the second time.
 */
package com.obmera.medachat.ui.qr

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.school.Stage
import com.obmera.medaqr.zbar.ZBarScannerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.MedaServer

@RunWith(RobolectricTestRunner::class)
class EventRedeemerTest {

    companion object {
        /**
         * The same id signs in and buys the ticket.
         */
        const val ME = 251911000077L

        @JvmStatic @BeforeClass
        fun server() = MedaServer.start(Stage.PORT)

        @JvmStatic @AfterClass
        fun stop() = MedaServer.stop()
    }

    @Test
    fun scannedTicketShowsItsDetailsThenRedeemsOnce() {
        // Granted before the activity starts, so the scanner can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling lets the activity's posted startup work finish before signing in.
        ShadowLooper.idleMainLooper()
        Stage.signIn(ME)
        val code = Stage.buyTicket(ME, "EV-0001-T1", 1)
        val nav = main.findNavController(R.id.appNavHostFragment)
        nav.navigate(R.id.action_main_nav_to_qr_scanner_nav)
        ShadowLooper.idleMainLooper()
        // Returns the fragment shown at the current destination. It is called again after
        // navigation because navigation replaces that fragment.
        fun current() = (main.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        val scanner = current() as ScannerFragment
        (scanner.requireView().findViewById<FrameLayout>(R.id.contentFrame).getChildAt(0) as ZBarScannerView).show("EventRedeemer::$code")
        ShadowLooper.idleMainLooper()

        // The "EventRedeemer::" prefix routes the scanned code straight to the redeemer
        // destination.
        assertEquals(R.id.eventRedeemer, nav.currentDestination!!.id)
        val view = current().requireView()
        // Ticket details arrive from the server asynchronously, so the test polls for see_details
        // before reading the rows.
        Stage.waitFor { view.findViewById<View>(R.id.see_details).visibility == View.VISIBLE }
        val rows = view.findViewById<LinearLayout>(R.id.prop_val_list)
        // The third row of the property list holds the price.
        assertEquals("150.0 Br", (rows.getChildAt(2).findViewById<TextView>(R.id.value)).text.toString())

        view.findViewById<View>(R.id.redeem).performClick()
        Stage.waitFor { view.findViewById<View>(R.id.success).visibility == View.VISIBLE }
        assertEquals("Successfully Redeemed!", view.findViewById<TextView>(R.id.result).text.toString())

        // the same code again: the server refuses it and the screen says why
        view.findViewById<View>(R.id.redeem).performClick()
        // The second result is recognised by its "Error Code" prefix rather than by a fixed full
        // text.
        Stage.waitFor { view.findViewById<TextView>(R.id.result).text.startsWith("Error Code") }
        assertEquals("Ticket already redeemed", view.findViewById<TextView>(R.id.resdesc).text.toString())
    }
}
