package com.obmera.medachat.ui.bubbles

import android.app.Application
import android.view.View.MeasureSpec
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A message bubble puts the time beside a short last line, and under right-to-left text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BubbleTextContainerTest {

    /** The bubble's height over its text's: 0 when the time sits beside the text. */
    private fun timeBelow(message: String): Int {
        val c = RuntimeEnvironment.getApplication()
        val text = TextView(c).apply { this.text = message }
        val time = TextView(c).apply { this.text = "12:00" }
        val bubble = BubbleTextContainer(c).apply { addView(text); addView(time) }
        bubble.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return bubble.measuredHeight - text.measuredHeight
    }

    @Test
    fun timeGoesBesideAShortLastLineAndUnderRightToLeftText() {
        assertEquals(0, timeBelow("selam"))
        assertEquals(0, timeBelow("selam selam selam selam\nhi"))
        assertEquals(true, timeBelow("שלום") > 0)
    }
}
