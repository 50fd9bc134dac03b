/*
 * Tests the shi tab against a `MedaServer` on a port this class owns, with game timing and prize
 * read from system properties and the manifest and beta flag loaded into `StandInStore`. `start`
 * builds a zipped game package in a temp directory, sets the properties and starts the server once
 * for the class; `stop` clears them all. Each test calls `game` to set the start time, reset the
 * server and reload the store, then opens the tab. `until` pumps the main looper without moving
 * its clock, so countdowns only advance where a test calls `idleFor` itself.
 */
package com.obmera.medachat.ui.shi

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.StandInStore
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.persistence.UserInfo
import org.kodein.di.direct
import org.kodein.di.generic.instance
import com.obmera.medachat.R
import com.obmera.medachat.ui.webviewer.WebHost
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MedaServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The shi tab over the stand-in server's game and the Firebase stand-ins' manifest and options. */
@RunWith(RobolectricTestRunner::class)
class ShiTest {
    companion object {
        /**
         * The port is picked once, so the server can be restarted on the same port within a test.
         */
        private val port = ServerSocket(0).use { it.localPort }

        @BeforeClass @JvmStatic
        fun start() {
            // The package is a zip holding a manifest and a bundle; its name matches the default
            // `bundleUrl` in `game`.
            val files = Files.createTempDirectory("shi").toFile()
            ZipOutputStream(File(files, "shigame.mdp").outputStream()).use {
                it.putNextEntry(ZipEntry("manifest.json"))
                it.write("""{"packageId":"shigame","versionCode":2}""".toByteArray())
                it.putNextEntry(ZipEntry("index.android.bundle"))
                it.write("AppRegistry.registerComponent('shigame', () => Shi);".toByteArray())
            }
            System.setProperty("meda.server.files", files.path)
            // The tests expect this prize shown as "5,000.50".
            System.setProperty("meda.shi.prize", "5000.5")
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
        }

        @AfterClass @JvmStatic
        fun stop() {
            MedaServer.stop()
            // Clears every property this class sets, including the start time that `game` writes.
            listOf("meda.server", "meda.server.files", "meda.shi.prize", "meda.shi.start").forEach { System.clearProperty(it) }
        }
    }

    /** The server's game starts [ms] from now; the store holds the game's manifest at [bundleUrl]. */
    private fun game(ms: Long, bundleUrl: String = MedaServer.url(MedaServer.FILES) + "shigame.mdp") {
        // The start is an absolute time in ms and is written before `MedaServer.reset()`; a
        // negative `ms` puts it in the past.
        System.setProperty("meda.shi.start", "${System.currentTimeMillis() + ms}")
        MedaServer.reset()
        // The manifest's package id and version match the zip's manifest, and the beta card starts
        // hidden.
        StandInStore.load("""{"firestore":{"default-apps-v4":{"MedaGames":{"packageId":"shigame",
            "versionCode":2,"bundleUrl":"$bundleUrl"}}},"database":{"Shi":{"show_beta_join":false}}}""")
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Runs the main looper, without moving its clock, until [done] holds (replies come from other threads). */
    private fun until(done: () -> Boolean) {
        var tries = 750 // about 15 s, counted: under Robolectric the clock may stand still
        while (!done()) {
            check(tries-- > 0) { "timed out" }
            // `idle()` runs only tasks that are already due, so the countdown does not move during
            // the wait; 750 tries of 20 ms is about 15 s.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Hosts `ShiFragment` alone in `WebHost`, without `MainActivity` or its tabs.
     */
    private fun shi(): Activity {
        val host = Robolectric.buildActivity(WebHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ShiFragment.instance()).commitNow()
        return host
    }

    @Test
    fun showsTheScheduledGameAndOpensIt() {
        // 2 h 30 s ahead is 7,230,000 ms, so the hour and minute fields are expected to show "02"
        // and "00".
        game(2 * 3_600_000L + 30_000)
        MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>().apply { // a stored session
            bearerToken = "session"; compatId = 31; firstName = "Abebe"; familyName = "Kebede"; preferredUsername = 251911000301
        }
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.shi
        until { a.findViewById<TextView>(R.id.hour)?.text?.isNotBlank() == true }
        assertEquals(listOf("02", "00"), listOf(text(a, R.id.hour), text(a, R.id.minute)))
        assertEquals("5,000.50", text(a, R.id.prize))
        assertEquals(View.GONE, a.findViewById<View>(R.id.messageView).visibility)

        // Join downloads the package, then starts the game with the unpacked directory under
        // `filesDir` as "app_path"; the label goes back to the join text.
        a.findViewById<View>(R.id.joinHolder).performClick()
        until { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(File(a.filesDir, "shigame").path, shadowOf(a).nextStartedActivity.getStringExtra("app_path"))
        assertEquals(a.getString(R.string.shiJoinGame), text(a, R.id.join))

        // How-to-play is expected to move the main nav host to the FAQ screen.
        a.findViewById<View>(R.id.shiHowToPlay).performClick()
        assertEquals(R.id.faqFragment, Navigation.findNavController(a, R.id.appNavHostFragment).currentDestination!!.id)
    }

    @Test
    fun eachGameStateShowsItsMessage() {
        // The cases are a start 1 h ago (no schedule), 30 s ago (ongoing), 1 s ago (about to
        // start), and 4 s ahead, where the clock is moved past the start.
        for ((ms, message) in listOf(
            -3_600_000L to R.string.shiGameNoScheduleMessage,
            -30_000L to R.string.shiGameOngoingMessage,
            -1_000L to R.string.shiGameAboutToStartMessage, // the server's first 10 s
            4_000L to R.string.shiGameAboutToStartMessage // the countdown runs out
        )) {
            game(ms)
            val a = shi()
            until { text(a, R.id.hour).isNotBlank() || a.findViewById<View>(R.id.messageView).isShown }
            // Only a future start moves the clock, by `ms` + 1000, so the 4 s countdown runs out:
            // 4000 + 1000 = 5000 ms.
            if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 1000))
            assertEquals(a.getString(message), text(a, R.id.messageView))
            // The prize stays hidden in every one of these states.
            assertEquals(View.GONE, a.findViewById<View>(R.id.prize).visibility)
        }
    }

    @Test
    fun unreachableServerAndFailedDownloadShowToasts() {
        // The bundle points at a file that is not there, and the server is stopped before the tab
        // opens, so loading is expected to end in the disconnected toast.
        game(60_000, MedaServer.url(MedaServer.FILES) + "missing.mdp")
        MedaServer.stop()
        val a = try {
            shi().also { until { toast() != null } }
        } finally {
            // Runs even if the wait times out, so the next tests still find a server on `port`.
            MedaServer.start(port)
        }
        assertEquals(a.getString(R.string.shiDownloadDisconnectedMessage), toast())

        val join = a.findViewById<View>(R.id.joinHolder)
        // The button is expected to be disabled while the download runs; the missing file ends it
        // with the failed toast and re-enables the button.
        join.performClick()
        assertFalse(join.isEnabled)
        until { toast() == a.getString(R.string.shiDownloadFailedMessage) }
        assertTrue(join.isEnabled)
        assertEquals(a.getString(R.string.shiJoinGame), text(a, R.id.join))
    }

    @Test
    fun betaCardFollowsTheStoredOptions() {
        game(60_000)
        val a = shi()
        val beta = a.findViewById<View>(R.id.joinBetaHolder)
        StandInStore.put("database/Shi/show_beta_join", true)
        until { beta.visibility == View.VISIBLE }
        // An update without the flag is skipped: the card keeps the last saved choice.
        StandInStore.put("database/Shi/show_beta_join", null)
        // Gives the null update a second to arrive before checking that the card stayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, beta.visibility)
        // No beta manifest in the store: tapping the card tells the download failed.
        beta.performClick()
        assertEquals(a.getString(R.string.shiDownloadFailedMessage), toast())
        // Setting the flag back to false is expected to hide the card again.
        StandInStore.put("database/Shi/show_beta_join", false)
        until { beta.visibility == View.GONE }
    }
}
