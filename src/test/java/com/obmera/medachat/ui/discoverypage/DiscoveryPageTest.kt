/*
 * Opens MainActivity on the discovery tab, with the DYNAMICCONTENTSCREEN Remote Config value taken
 * from RowsFromJsonTest's generated JSON, and inspects the resulting Litho component tree
 * directly. Reflection reads private fields of components, such as children, amounts, touchAction
 * and choiceAction. The tests invoke the stored lambdas to stand in for taps, and the discovery
 * nav controller shows where each action lands. Each test starts MedaServer on Stage.PORT and
 * stops it afterwards.
 */
package com.obmera.medachat.ui.discoverypage

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.LithoView
import com.facebook.litho.widget.Recycler
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.StandInStore
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.RowComponents.BirrButton.BirrButtonList
import com.obmera.medachat.ui.RowComponents.EventCard
import com.obmera.medachat.ui.RowComponents.EventCardComponent.EventCardComponent
import com.obmera.medachat.ui.RowComponents.EventContainer
import com.obmera.medachat.ui.airtime.NoYogaLithoView
import com.obmera.medachat.ui.school.Stage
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
import org.robolectric.annotation.Config
import server.MedaServer
import java.time.Duration

/** The shell's discovery tab: the page's rows from Remote Config's UI, and where their taps go. */
@RunWith(RobolectricTestRunner::class)
// Not AirtimeTest's config, so not its sandbox: the airtime view model's Retrofit is static, made with
// the server of the first test in a sandbox that opens the airtime screen.
@Config(shadows = [NoYogaLithoView::class], instrumentedPackages = ["com.facebook.litho.LithoView"])
class DiscoveryPageTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = println("stand-in server ${Stage.server}")
    }

    private lateinit var a: MainActivity

    @Before
    fun setUp() {
        MedaServer.start(Stage.PORT)
        Stage.signIn(251911000601)
        // The config is stored before the activity is built, so it is already there when the page
        // first loads.
        StandInStore.put("remoteconfig/DYNAMICCONTENTSCREEN", RowsFromJsonTest.generatedJson())
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.discoveryPageMain
        // The page builds asynchronously. Waiting for a non-empty root keeps the tests from
        // indexing into an empty list.
        Stage.waitFor { page().isNotEmpty() }
    }

    @After
    fun tearDown() = MedaServer.stop()

    /**
     * getDeclaredField finds only fields declared on the runtime class itself, not inherited ones.
     * The cast to T is unchecked, so a wrong type shows up only where the value is used.
     */
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private fun Component.children(): List<Component> = field("children")

    /**
     * A null at any step (no view, no tree, no root) gives an empty list, which the waits treat as
     * not ready.
     */
    private fun page(): List<Component> = a.findViewById<LithoView>(R.id.discoveryRows)?.componentTree?.field<Column?>("mRoot")?.children() ?: listOf()

    private fun discovery() = Navigation.findNavController(a, R.id.discoveryNavHost)

    /** A tap on an EventContainer, as its touch handler gets it. */
    private fun tap(c: Component) {
        // A null view and an ACTION_UP event at (0, 0) are all the handler is given. Idling 600 ms
        // of looper time lets delayed navigation run.
        c.field<(View?, MotionEvent?) -> Boolean>("touchAction")(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * This reads the height of the menu container's layout params: 0 while the menu is folded
     * away, WRAP_CONTENT when it shows.
     */
    private fun menuHeight() = a.findViewById<ViewGroup>(R.id.menuc).layoutParams.height

    @Test
    fun rowsAreBuiltFromTheGeneratedJson() {
        val page = page()
        assertEquals(5, page.size) // header and UIGenerator's four rows
        // The destructuring needs exactly four rows after the header, in UIGenerator's order; in
        // the school row, child 0 holds the title text.
        val (keys, events, films, schools) = page.drop(1).map { it.children() }
        assertEquals(listOf(15, 25, 50, 100, 500, 1000), keys[1].field<List<Number>>("amounts").map { it.toInt() })
        assertEquals("Rophnan - My Generation", events[1].field<EventCard>("eventCard").eventName)
        assertTrue(events[2] is Recycler && films[1] is Recycler && schools[1] is Recycler)
        assertEquals(listOf("School Payments"), schools[0].children().filterIsInstance<com.facebook.litho.widget.Text>().map { it.field<CharSequence>("text").toString() })
    }

    @Test
    fun aBrokenConfigKeepsTheLastPage() {
        // The stored value is truncated JSON, which cannot parse.
        StandInStore.put("remoteconfig/DYNAMICCONTENTSCREEN", "{\"rows\":")
        val tabs = a.findViewById<BottomNavigationView>(R.id.mainBottomNav)
        tabs.selectedItemId = R.id.home
        // Leaving the tab drops the page's view, so page() empties. Coming back rebuilds the page
        // from the last config that parsed, still five rows.
        Stage.waitFor { page().isEmpty() }
        tabs.selectedItemId = R.id.discoveryPageMain
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(5, page().size)
    }

    @Test
    fun aRowsActionGoesWhereHelpersSendItAndTheMenuFoldsAwayMeanwhile() {
        val page = page()
        val keys = page[1].children()[1] as BirrButtonList
        // Calls the key list's choiceAction with its second amount, 25, as a tap on that key
        // would.
        keys.field<(Number) -> Unit>("choiceAction")(keys.field<List<Number>>("amounts")[1])
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(R.id.airtime, discovery().currentDestination!!.id)
        assertEquals(25, discovery().currentBackStackEntry!!.arguments!!.get("amount").let { (it as Number).toInt() })
        // While the airtime screen is on top, the menu's height is 0. After popping back it
        // returns to WRAP_CONTENT.
        assertEquals(0, menuHeight())

        discovery().popBackStack()
        Stage.waitFor { page().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight())
        tap(page()[0]) // the header's promotion
        assertEquals(R.id.events, discovery().currentDestination!!.id)
        // The header's promotional action is eventAction("1EFGGG"), and that id arrives as the
        // eventId argument of the events destination.
        assertEquals("1EFGGG", discovery().currentBackStackEntry!!.arguments!!.getString("eventId"))

        discovery().popBackStack()
        Stage.waitFor { page().isNotEmpty() }
        // page()[4] is the school row. Its title part holds exactly one EventContainer, and
        // tapping it leads to the school destination.
        tap(page()[4].children()[0].children().single { it is EventContainer }) // the school row's "see all"
        assertEquals(R.id.school, discovery().currentDestination!!.id)
    }
}
