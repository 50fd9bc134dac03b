/*
 * Drives a signed-in MainActivity under Robolectric through the discover tab and the home screen's
 * action tiles. Before each test the catalogue is loaded into StandInStore, and MedaServer serves
 * mini-app packages over HTTP for the whole class. Helpers idle the main looper, switch tabs and
 * force RecyclerView layout, so rows exist as views that can be read and clicked. The tests check
 * which categories and apps are listed and in what order, and what a tap on an app or tile leads
 * to: the compatibility sheet, a download, the player launch or a toast. They also check how the
 * notification badge follows the stored messages.
 */
package com.obmera.medachat.ui.discover

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.calravan.core.MegaPlayerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.StandInStore
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.school.Stage
import com.obmera.medachat.ui.setting.SettingUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MedaServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A signed-in user's discover tab and home tiles over the Firestore stand-in, packages from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // The server needs a real package on disk: quiz.mdp is a zip holding a manifest for
            // packageId quiz at versionCode 1 and a bundle. Once unpacked, its manifest is the
            // quiz/manifest.json file the tap test waits for.
            val dir = Files.createTempDirectory("mdp").toFile()
            ZipOutputStream(File(dir, "quiz.mdp").outputStream()).use {
                it.putNextEntry(ZipEntry("manifest.json"))
                it.write("""{"packageId":"quiz","appName":"Quiz","versionCode":1}""".toByteArray())
                it.putNextEntry(ZipEntry("index.android.bundle"))
                it.write("AppRegistry.registerComponent('quiz', () => Quiz);".toByteArray())
            }
            // The property is set before the server starts, so the server serves this directory
            // under /files. The port comes from Stage.server, the same base the catalogue's
            // bundleUrl values are built on.
            System.setProperty("meda.server.files", dir.path)
            MedaServer.start(URI.create(Stage.server).port)
        }

        @AfterClass
        @JvmStatic
        fun stop() = MedaServer.stop()
    }

    /**
     * This is the base of every bundleUrl in the catalogue. gone.mdp is never written to the
     * served directory, so downloading the Gone package fails.
     */
    private val files = "${Stage.server}/files"

    @Before
    fun catalogue() {
        Stage.signIn(251911000501)
        // Each entry is there for a case. hidden is unavailable and newer has categoryType 7;
        // neither appears among the three discover rows. beta is a test app and is left out of the
        // slider and Games. future asks for megaSdk 70 and gets the compatibility sheet. The
        // actions are keyed b, a, c, d but ranked 1 to 4 as a, b, c, d, so the tile order Quiz,
        // Gone, Later, Nothing shows that tiles follow rank, not key order.
        StandInStore.load("""{"firestore":{
          "app-categories-v2":{
            "games":{"id":"games","available":true,"categoryType":0,"rank":2,"iconSize":56,"categoryName":{"en":"Games"}},
            "slider":{"id":"slider","available":true,"categoryType":2,"rank":1},
            "actions":{"id":"actions","available":true,"categoryType":3,"rank":3},
            "hidden":{"id":"hidden","available":false,"categoryType":0,"rank":0},
            "newer":{"id":"newer","available":true,"categoryType":7,"rank":0}},
          "apps-v4":{
            "quiz":{"packageId":"quiz","appName":"Quiz","test":false,"categories":["games","slider"],"sliderRank":1,
                    "showSliderText":true,"sliderText":{"en":"Play now"},"versionCode":1,"bundleUrl":"$files/quiz.mdp"},
            "beta":{"packageId":"beta","appName":"Beta","test":true,"categories":["games","slider"],"sliderRank":0},
            "future":{"packageId":"future","appName":"Future","test":false,"categories":["games"],"megaSdk":70,"bundleUrl":"$files/quiz.mdp"},
            "gone":{"packageId":"gone","appName":"Gone","test":false,"categories":[],"bundleUrl":"$files/gone.mdp"}},
          "app-actions":{
            "b":{"rank":2,"actionType":0,"actionMeta":"gone","actionName":{"en":"Gone"}},
            "a":{"rank":1,"actionType":0,"actionMeta":"quiz","actionName":{"en":"Quiz"}},
            "c":{"rank":3,"actionType":9,"actionName":{"en":"Later"}},
            "d":{"rank":4,"actionType":0,"actionMeta":"nothing","actionName":{"en":"Nothing"}}}}}""")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup drives the activity through create, start and resume. The idle afterwards lets work
     * posted during startup run before anything is asserted.
     */
    private fun shell(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun discover(a: MainActivity): RecyclerView {
        // Selecting the bottom-nav item switches to discover the way a user's tap would. The idle
        // lets the fragment attach before megaAppsList is looked up.
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.discover
        idle()
        return laid(a.findViewById(R.id.megaAppsList))
    }

    /** Lays the list (and the lists in its rows) out, so that its rows exist. */
    private fun laid(list: RecyclerView): RecyclerView {
        // Two passes are needed: the first creates the outer rows, and only then do the nested
        // lists inside them have content for the second pass to lay out. measure(0, 0) gives an
        // UNSPECIFIED spec both ways, and the fixed 480 by 2000 bounds decide how many rows get
        // views.
        repeat(2) { idle(); list.measure(0, 0); list.layout(0, 0, 480, 2000) }
        return list
    }

    private fun RecyclerView.row(i: Int) = getChildAt(i)

    /**
     * Reads the text of the view with that id from every attached child; a child without that id
     * throws.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only the next launch. A
     * launch of anything other than MegaPlayerActivity also yields null.
     */
    private fun player(a: MainActivity) = shadowOf(a).nextStartedActivity?.takeIf { it.component?.className == MegaPlayerActivity::class.java.name }

    @Test
    fun discoverListsAvailableCategoriesByRankWithReleasedApps() {
        val rows = discover(shell())
        // Three rows remain, in rank order: slider (rank 1), Games (rank 2) and actions (rank 3).
        assertEquals(3, rows.adapter!!.itemCount)
        val slider = rows.row(0).findViewById<RecyclerView>(R.id.slider)
        // Only quiz has slider text. beta ranks 0 in the slider but is a test app, so it is left
        // out.
        assertEquals(listOf("Play now"), texts(slider, R.id.sliderText))
        assertEquals("Games", rows.row(1).findViewById<TextView>(R.id.categoryTitle).text.toString())
        assertEquals(listOf("Future", "Quiz"), texts(rows.row(1).findViewById(R.id.apps), R.id.appName))
        // Later (actionType 9) and Nothing (a package absent from apps-v4) are still listed, even
        // though neither can open.
        assertEquals(listOf("Quiz", "Gone", "Later", "Nothing"), texts(rows.row(2).findViewById(R.id.appActions), R.id.actionName))
    }

    @Test
    fun tappingAnAppDownloadsItsPackageAndStartsThePlayer() {
        val a = shell()
        val apps = discover(a).row(1).findViewById<RecyclerView>(R.id.apps)
        // Newer than this build's player: the compatibility sheet, no download.
        apps.getChildAt(0).performClick()
        idle()
        // The playStore button marks the dialog as the compatibility sheet. The sheet is dismissed
        // before the next tap.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.playStore))
        assertNull(player(a))
        ShadowDialog.getLatestDialog().dismiss()

        apps.getChildAt(1).performClick()
        // The download finishes asynchronously, so the test polls for the unpacked manifest, then
        // idles to let the player launch go through.
        Stage.waitFor { File(a.filesDir, "quiz/manifest.json").isFile }
        idle()
        // app_path points at the unpacked directory filesDir/quiz, not at the .mdp archive.
        assertEquals(File(a.filesDir, "quiz").path, player(a)!!.getStringExtra("app_path"))
    }

    @Test
    fun aHomeTileOpensItsMiniAppThroughDiscover() {
        val a = shell()
        val tiles = laid(a.findViewById(R.id.appActions))
        // The home screen shows the same app-actions tiles, in the same rank order, as the
        // discover tab's actions row.
        assertEquals(listOf("Quiz", "Gone", "Later", "Nothing"), texts(tiles, R.id.actionName))
        // Not installed yet: discover opens with the package's sheet, whose button downloads it.
        tiles.getChildAt(0).performClick()
        idle()
        // The tile switched the main nav host over to discover.
        assertEquals(R.id.discover, Navigation.findNavController(a, R.id.mainNavHost).currentDestination!!.id)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.appAction).performClick()
        // The test waits for the sheet to close before it looks for the player launch.
        Stage.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        idle()
        assertEquals(File(a.filesDir, "quiz").path, player(a)!!.getStringExtra("app_path"))
    }

    @Test
    fun homeTilesReportWhatTheyCannotOpen() {
        val a = shell()
        val tiles = laid(a.findViewById(R.id.appActions))
        // Later has actionType 9, which gets the generic fallback toast; it shows without any
        // idling.
        tiles.getChildAt(2).performClick()
        assertEquals(a.getString(R.string.appActionsFallbackMessage), ShadowToast.getTextOfLatestToast())

        // Nothing points at package "nothing", which has no entry in apps-v4. Its toast comes only
        // after idling, and the popBackStack that follows takes the shell back from that tap.
        tiles.getChildAt(3).performClick()
        idle()
        assertEquals(a.getString(R.string.discoverMiniAppOpenNoMiniApp), ShadowToast.getTextOfLatestToast())

        Navigation.findNavController(a, R.id.mainNavHost).popBackStack()
        idle()
        // Gone is in the catalogue, but gone.mdp is not on the server. The sheet's button
        // therefore ends in the updating-failed toast, and no player starts.
        laid(a.findViewById(R.id.appActions)).getChildAt(1).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.appAction).performClick()
        val failed = a.getString(R.string.discoverMiniAppOpenActionUpdatingFail)
        Stage.waitFor { ShadowToast.getTextOfLatestToast() == failed }
        assertNull(player(a))
    }

    @Test
    fun theNotificationBadgeCountsMessagesSinceTheLastCheck() {
        // The last check was at 100. Of the messages dated 50 and 150, only the second is newer,
        // which gives "1".
        SettingUtil.setPreference("app.preference.notification.lastTimeNotificationChecked", 100L)
        StandInStore.put("firestore/notification-messages", mapOf("old" to mapOf("date" to 50), "new" to mapOf("date" to 150)))
        val list = discover(shell())
        val fragment = FragmentManager.findFragment<DiscoverFragment>(list)
        val first = fragment.notificationsBadge!!
        assertEquals("1", first.text.toString())

        // A message dated 200 makes two newer than 100. The badge is rebuilt, so the first badge
        // view is detached (its parent is null) and the fragment holds a new one.
        StandInStore.put("firestore/notification-messages/newer", mapOf("date" to 200))
        idle()
        assertEquals("2", fragment.notificationsBadge!!.text.toString())
        assertNull(first.parent)

        // With only the message dated 50 left, nothing is newer, and the badge view is removed
        // rather than showing 0.
        StandInStore.put("firestore/notification-messages", mapOf("old" to mapOf("date" to 50)))
        idle()
        assertNull(fragment.notificationsBadge!!.parent)
    }
}
