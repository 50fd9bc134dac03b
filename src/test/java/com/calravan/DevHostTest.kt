/*
 * Checks that launching MainActivity under MainApplication immediately starts
 * MegaDeveloperActivity. The started host, built from that captured intent, must show a
 * ReactRootView for the TestReactAndroid component with developer support switched on. Reflection
 * then confirms that this root view runs on the ReactInstanceManager that ReactActivity holds for
 * the host.
 */
package com.calravan

import android.view.ViewGroup
import com.calravan.core.MegaDeveloperActivity
import com.facebook.react.ReactActivity
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The player's own start: MainApplication and MainActivity open the developer host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class DevHostTest {
    @Test
    fun standaloneStartOpensDeveloperHostOnItsComponent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MegaDeveloperActivity::class.java.name, started.component!!.className)

        // Building the host from the captured intent replays the launch MainActivity asked for,
        // extras included.
        val host = Robolectric.buildActivity(MegaDeveloperActivity::class.java, started).setup().get()
        val root = host.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
        assertEquals("TestReactAndroid", root.jsModuleName)
        assertTrue(root.reactInstanceManager!!.devSupportManager.devSupportEnabled)
        // one delegate and one host: the app runs on the host that ReactActivity keeps
        val kept = ReactActivity::class.java.getDeclaredMethod("getReactInstanceManager").apply { isAccessible = true }
        // The method is reached through getDeclaredMethod with accessibility forced, so the
        // comparison works whatever its visibility.
        assertSame(root.reactInstanceManager, kept.invoke(host))
    }
}
