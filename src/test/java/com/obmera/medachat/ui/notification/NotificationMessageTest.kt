/*
 * Drives the notification list end to end under Robolectric against a server shared by the whole
 * class. Each test signs in, sets the last-checked preference to 100, and loads three dated
 * messages plus a server time offset into StandInStore. list() switches the bottom navigation to
 * discover, clicks the notification menu item, and lays out the RecyclerView so its rows can be
 * inspected. One test reads the row titles and the updated last-checked time. The other taps a row
 * and checks that the app navigates to the web viewer.
 */
package com.obmera.medachat.ui.notification

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.StandInStore
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.school.Stage
import com.obmera.medachat.ui.setting.SettingUtil
import org.junit.AfterClass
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

/** The notification messages list, opened from the discover tab's menu over the Firestore stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationMessageTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = MedaServer.start(Stage.PORT)

        @AfterClass
        @JvmStatic
        fun stop() = MedaServer.stop()
    }

    /**
     * messages() seeds this preference key, and the first test reads it back after the list opens.
     */
    private val key = "app.preference.notification.lastTimeNotificationChecked"

    @Before
    fun messages() {
        Stage.signIn(251911000502)
        // Dates 150 and 300 are after this value and 50 is before it.
        SettingUtil.setPreference(key, 100L)
        // Dates 300, 150 and 50 give the expected order Sun, Rain, Old. Only "rain" has a content
        // URL. The -60000 offset is what the read-time check subtracts.
        StandInStore.load("""{"database":{".info":{"serverTimeOffset":-60000}},"firestore":{"notification-messages":{
          "rain":{"date":150,"notificationTitle":{"en":"Rain"},"notificationContentUrl":{"en":"https://news.example/rain"}},
          "sun":{"date":300,"notificationTitle":{"en":"Sun"}},
          "old":{"date":50,"notificationTitle":{"en":"Old"}}}}}""")
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work finishes before the next
     * step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the list as the app does: the discover tab's notification menu item. */
    private fun list(a: MainActivity): RecyclerView {
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.discover
        idle()
        // Idling after the tab switch lets the discover screen settle before its menu item is
        // found and clicked.
        a.findViewById<android.view.View>(R.id.menuNotification).performClick()
        idle()
        val list = a.findViewById<RecyclerView>(R.id.notificationMessages)
        // An explicit measure and a 480 by 2000 layout make the RecyclerView bind rows, so
        // childCount and getChildAt see all three messages.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return list
    }

    @Test
    fun listsTheStoresMessagesNewestFirstAndMarksThemRead() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // Taken before the list opens, so the range checked below bounds the time the app records.
        val before = System.currentTimeMillis()
        val list = list(a)
        assertEquals(listOf("Sun", "Rain", "Old"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.notificationMessageTitle).text.toString() })
        // last read moves to the server's time: the device clock plus the server's offset
        val read = SettingUtil.getPreference(key, 0L)
        // Example: opening at device time T stores T plus -60000, so the value lies between before
        // - 60000 and now - 60000.
        assertTrue(read in before - 60000..System.currentTimeMillis() - 60000)
    }

    @Test
    fun aMessageOpensItsContentInTheWebViewer() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // In newest-first order child 1 is Rain, the one message with a content URL.
        list(a).getChildAt(1).performClick()
        idle()
        assertEquals(R.id.webViewerFragment, Navigation.findNavController(a, R.id.appNavHostFragment).currentDestination!!.id)
        assertEquals("https://news.example/rain", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
