/*
 * Tests the TsehafiKeyboard inside a bare host activity under Robolectric. KeyboardApp supplies an
 * empty Kodein container and initialises LocaleHelper. KeyboardHost adds the keyboard to its
 * content view, builds it with itself as the events callback, and records each sent text or birr
 * amount in sent. ShadowDeviceFrame replaces Display.getRectSize so that a test can shrink the
 * visible frame by ime pixels, which the first test uses to make a soft keyboard appear. The tests
 * press the keyboard's views and check what reached the host.
 */
package com.obmera.medachat.tsehafi

import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medachat.R
import com.obmera.medachat.view.PadButton
import com.obmera.medapay.MedaPay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.RuntimeEnvironment
import android.view.Display
import java.time.Duration

/**
 * Serves as the test Application: an empty Kodein container satisfies KodeinAware, and
 * LocaleHelper is initialised in onCreate, before any activity is created.
 */
class KeyboardApp : Application(), KodeinAware {
    override val kodein = Kodein {}
    override fun onCreate() {
        super.onCreate()
        com.obmera.medabase.util.LocaleHelper.init(this)
    }
}

/** Hosts the keyboard as a chat screen does: configured before its first layout. */
class KeyboardHost : BaseActivity(), TsehafiEventsCallback {
    /**
     * Set in onCreate; tests read it only after setup() has run onCreate.
     */
    lateinit var tsehafi: TsehafiKeyboard
    /**
     * Holds every callback value from the keyboard in arrival order, as a Double for birr and a
     * String for text. The test binds this same list, not a copy.
     */
    val sent = mutableListOf<Any>()
    override val layoutId = R.layout.page_gif
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // The theme is set before super.onCreate so that views inflated from then on get
        // AppTheme's attributes.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        tsehafi = TsehafiKeyboard(this)
        findViewById<android.view.ViewGroup>(android.R.id.content).addView(tsehafi)
        // Built only after the keyboard is attached to the content view, so its configuration is
        // in place before its first layout pass.
        TsehafiBuilder(this, tsehafi).setTsehafiEventsCallback(this).build()
    }
    override fun onBirrSent(value: Double) { sent += value }
    override fun onTextSent(s: CharSequence) { sent += s.toString() }
    override fun onEmojiSelected(s: CharSequence) {}
    override fun onEmojiBackspaceClicked() {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun onTyping() {}
}

/** A device's visible window frame: below the status bar, above a soft keyboard [ime] px tall. */
@Implements(Display::class)
class ShadowDeviceFrame : ShadowDisplay() {
    /**
     * Reports the usable rect as the full width, from the status bar's height down to the screen
     * height minus ime, and reads it fresh on each call. Example: a 24 px status bar, an 800 px
     * height and ime 300 give top 24 and bottom 500.
     */
    @Implementation
    fun getRectSize(r: Rect) {
        val res = RuntimeEnvironment.getApplication().resources
        val top = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
        r.set(0, top, res.displayMetrics.widthPixels, res.displayMetrics.heightPixels - ime)
    }

    companion object {
        /**
         * A process-wide static, so a value set by one test stays for the next unless set again.
         */
        var ime = 0
    }
}

/** The tsehafi keyboard as a chat hosts it: type, emoji, send text and birr. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyboardApp::class, shadows = [ShadowDeviceFrame::class])
class TsehafiKeyboardTest {
    /**
     * Bound in open() to the host's own sent list, so callbacks show up here without copying.
     */
    private lateinit var sent: List<Any>

    private fun open(): TsehafiKeyboard {
        // The cap is set before the keyboard is built. With a 5000 cap, the birr test's 9000 is
        // cleared while 12.505 is kept.
        MedaPay.options().medaPayMaxPaymentAmount = 5000.0
        val host = Robolectric.buildActivity(KeyboardHost::class.java).setup().get()
        sent = host.sent
        return host.tsehafi
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun typesPicksAnEmojiAndSends() {
        ShadowDeviceFrame.ime = 0
        val kb = open()
        val input = kb.findViewById<EditText>(R.id.messageInput)
        input.setText("hi")
        input.setSelection(2)
        // Opening the emoji panel and idling 500 ms lets it show. With ime at 0 the frame reports
        // no soft keyboard, so the panel stays visible.
        kb.findViewById<View>(R.id.emoji).performClick()
        idle()
        assertEquals(View.VISIBLE, kb.findViewById<View>(R.id.keyboard).visibility)
        val emojis = kb.findViewById<ViewPager>(R.id.emojiesPage)
        val grid = emojis.getChildAt(0).findViewById<RecyclerView>(R.id.emojiesRecycler)
        // The later send expects exactly "hi", so the backspace must remove exactly what this
        // emoji click added at the caret, which was set to the end of the text.
        grid.getChildAt(1).performClick()
        kb.findViewById<View>(R.id.backspace).performClick()
        // A 300 px soft keyboard shrinks the frame. After the relayout, the emoji panel is hidden
        // and send is shown.
        ShadowDeviceFrame.ime = 300
        kb.requestLayout()
        idle()
        assertEquals(View.GONE, kb.findViewById<View>(R.id.keyboard).visibility)
        assertEquals(View.VISIBLE, kb.findViewById<View>(R.id.send).visibility)
        kb.findViewById<View>(R.id.send).performClick()
        assertEquals(listOf<Any>("hi"), sent)
        // Sending also clears the input field.
        assertEquals("", input.text.toString())
    }

    @Test
    fun sendsABirrAmountWithinTheGateMaximum() {
        val kb = open()
        kb.findViewById<View>(R.id.birr).performClick()
        assertEquals(View.VISIBLE, kb.findViewById<View>(R.id.birrContainer).visibility)
        val amount = kb.findViewById<EditText>(R.id.birrInput)
        // 9000 is above the 5000 cap, so the field is left empty. 12.505 is cut to two decimals,
        // 12.50, and send delivers the Double 12.5.
        amount.setText("9000")
        assertEquals("", amount.text.toString())
        amount.setText("12.505")
        assertEquals("12.50", amount.text.toString())
        kb.findViewById<Button>(R.id.sendBirr).performClick()
        assertEquals(listOf<Any>(12.5), sent)
    }

    @Test
    fun padButtonReadsItsAttributesByIndex() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.padText, "7")
            .addAttribute(R.attr.padTextColor, "#ff0000ff")
            .addAttribute(R.attr.padFill, "#ff00ff00")
            .build()
        val pad = PadButton(RuntimeEnvironment.getApplication(), attrs)
        assertEquals("7", pad.getitemString())
        assertEquals(0xff0000ff.toInt(), pad.getitemColor())
        // itemBackgroundDrawable holds the fill color as an int, which is what this assertion
        // compares against.
        assertEquals(0xff00ff00.toInt(), pad.itemBackgroundDrawable)
    }
}
