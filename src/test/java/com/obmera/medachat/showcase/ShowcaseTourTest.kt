/*
 * Drives MainActivity under Robolectric against a local MedaServer to check the payee picker's
 * guided tour. openPicker taps a pad key and then send. step collects every FancyShowCaseView
 * under the content view, each paired with the TextView at its first child's first child. The test
 * walks the two tour steps, reopens the picker and expects no overlay. setUp starts the server and
 * signs in before each test, and tearDown stops it after.
 */
package com.obmera.medachat.showcase

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.Navigation
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.school.Stage
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.MedaServer
import java.time.Duration

/** The payee picker's tour: search field, then scanner; a second visit shows none. */
@RunWith(RobolectricTestRunner::class)
class ShowcaseTourTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = println("stand-in server ${Stage.server}")
    }

    @Before
    fun setUp() {
        MedaServer.start(Stage.PORT)
        Stage.signIn(251911000501)
    }

    @After
    fun tearDown() = MedaServer.stop()

    /**
     * Advances the main looper's clock by 300 ms and runs the tasks posted in that span, so posted
     * and delayed UI work, such as an overlay appearing, has run before the caller looks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Taps the pad's 1 key, then send, and idles so that the picker and any tour overlay are on
     * screen before the caller inspects them.
     */
    private fun openPicker(a: MainActivity) {
        Stage.tap(a.findViewById(R.id.pad_1))
        a.findViewById<View>(R.id.sendButton).performClick()
        idle()
    }

    /** The tour's step on screen, as the text it shows. */
    private fun step(a: MainActivity) = a.findViewById<ViewGroup>(android.R.id.content).children
        .filterIsInstance<FancyShowCaseView>().map { it to (it.getChildAt(0) as ViewGroup).getChildAt(0) as TextView }.toList()

    @Test
    fun payeePickerTourShowsOnce() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openPicker(a)
        // single() fails the test unless exactly one overlay is showing, and that overlay's text
        // must be the search step's string.
        val (search, text) = step(a).single()
        assertEquals(a.getString(R.string.showcasePay_selector_search), text.text)
        // Next on the first overlay replaces it with the scanner step, and cancel on that overlay
        // closes the tour, leaving no overlay.
        search.findViewById<View>(R.id.button_next).performClick()
        val (qr, text2) = step(a).single()
        assertEquals(a.getString(R.string.showcasePay_selector_qr), text2.text)
        qr.findViewById<View>(R.id.button_cancel).performClick()
        assertTrue(step(a).isEmpty())

        // Going back and reopening the picker checks that the tour is not shown a second time. The
        // picker is confirmed as the current destination so that an empty overlay list cannot come
        // from simply never reaching it.
        Navigation.findNavController(a, R.id.birrNavHost).popBackStack()
        idle()
        openPicker(a)
        assertEquals(R.id.payUserSelectorFragment, Navigation.findNavController(a, R.id.birrNavHost).currentDestination!!.id)
        assertTrue(step(a).isEmpty())
    }
}
