/*
 * Tests the contact list and a contact's profile against a local MedaServer started once per class
 * on a free port, restoring the previous server property afterwards. Each test resets the server,
 * signs Ann up and in with a contact book, then opens MainActivity and goes to the list through
 * the home screen's menu. Helpers drain the paused main looper, poll with a hard timeout, read the
 * text of laid-out rows, find the SearchView by walking the view tree, and read Room's contact
 * table on a background thread. Together the tests cover sorting, search, section letters, empty
 * and failed loads with retry, and deleting from the profile.
 */
package com.obmera.medachat.ui.contact

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.api
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.ContactsInfo
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.signIn
import com.obmera.medachat.signUp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MedaServer
import java.net.ServerSocket

/** A signed-in user's contact list and a contact's profile, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ContactTest {
    companion object {
        /**
         * Captured when the companion is first initialised, before start() overwrites the
         * property; stop() puts it back, or clears it when it was unset.
         */
        private val before = System.getProperty("meda.server")

        @BeforeClass @JvmStatic
        fun start() {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
        }

        @AfterClass @JvmStatic
        fun stop() {
            MedaServer.stop()
            if (before == null) System.clearProperty("meda.server") else System.setProperty("meda.server", before)
        }
    }

    /**
     * A getter, so each use reads INSTANCE afresh; Robolectric creates a new application for every
     * test.
     */
    private val app get() = MedaApplication.INSTANCE
    private val bob = 251911000401

    @Before
    fun reset() = MedaServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(done: () -> Boolean) {
        // Up to 300 tries, 20 ms apart plus idle time. Unlike a silent wait, it throws "timed
        // out".
        repeat(300) { idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /** Ann signs in with [book] (name to phone) in her contacts on the server; returns her token. */
    private fun ann(vararg book: Pair<String, Long>): String {
        val token = signUp(251911000400, "Ann")
        signIn(token)
        // Builds the upload body. For example, ("Bob" to 251911000401) yields
        // {"contacts":[{"contactName":"Bob","phoneNumber":"251911000401"}]}.
        api("POST", "contacts", """{"contacts":[${book.joinToString(",") { """{"contactName":"${it.first}","phoneNumber":"${it.second}"}""" }}]}""", token)
        return token
    }

    /** The main screen at the contact list, opened from the home screen's menu. */
    private fun contacts(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        openContacts(a)
        return a
    }

    private fun openContacts(a: MainActivity) {
        a.findViewById<Toolbar>(R.id.action_bar).menu.performIdentifierAction(R.id.menuContact, 0)
        idle()
    }

    private fun rows(a: MainActivity, id: Int): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.contactRecyclerView)
        // Counts only laid-out children, not adapter items.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Depth-first, in child order; returns the first view of the type, or null.
     */
    private fun <T> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), type) }.firstOrNull() }

    private fun search(a: MainActivity, query: String) {
        // setQuery with submit false, so the list filters on the text alone, without a submit.
        find(a.window.decorView, SearchView::class.java)!!.setQuery(query, false)
        idle()
    }

    /**
     * The DAO read runs on a new thread that is joined at once, since Room by default refuses
     * queries on the main thread, where the test runs.
     */
    private fun room() = app.kodein.direct.instance<MedaDB>().contactsDao().let { d ->
        var names = listOf<String>()
        Thread { names = d.getContactsList().map { it.name } }.apply { start(); join() }
        names
    }

    @Test
    fun listShowsTheRegisteredContactsFromRoomAndSearchesThem() {
        signUp(bob, "Bob"); signUp(251911000402, "Almaz"); signUp(251911000403, "Abel")
        // "Nobody" has no account, so three rows are expected, sorted by name.
        ann("Bob" to bob, "Almaz" to 251911000402, "Abel" to 251911000403, "Nobody" to 251911000499)
        val a = contacts()
        await { rows(a, R.id.contactName).size == 3 }
        assertEquals(listOf("Abel", "Almaz", "Bob"), rows(a, R.id.contactName))
        assertEquals(listOf("Abel", "Almaz", "Bob"), room())

        // "zz" matches nothing and shows the empty-search view; "alm" narrows to Almaz; "" brings
        // all three back.
        search(a, "zz")
        await { shown(a, R.id.contactSearchEmpty) }
        search(a, "alm")
        await { rows(a, R.id.contactName) == listOf("Almaz") && !shown(a, R.id.contactSearchEmpty) }
        search(a, "")
        await { rows(a, R.id.contactName).size == 3 }
    }

    @Test
    fun listShorterThanAPageShowsWholeWithALetterWhereItChanges() {
        signUp(bob, "Bob"); signUp(251911000402, "Almaz"); signUp(251911000403, "Abel")
        ann("Bob" to bob, "Almaz" to 251911000402, "Abel" to 251911000403)
        val a = contacts()
        await { rows(a, R.id.contactName).size == 3 && !shown(a, R.id.contactProgress) }
        // A letter appears only on the first row of each initial: Abel "A", Almaz "" (same
        // letter), Bob "B".
        assertEquals(listOf("A", "", "B"), rows(a, R.id.hint))
        assertEquals(3, a.findViewById<RecyclerView>(R.id.contactRecyclerView).adapter!!.itemCount)
        // Only the list is visible; the empty and error views are hidden.
        assertEquals(listOf(true, false, false), listOf(R.id.contactRecyclerView, R.id.emptyContacts, R.id.contactLoadError).map { shown(a, it) })
        // the list stays opaque once the loading fade has had its time
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1f, a.findViewById<View>(R.id.contactRecyclerView).alpha)
    }

    @Test
    fun noRegisteredContactShowsEmptyAndAFailedLoadOffersRetry() {
        // The only contact has no account, so the list shows its empty view and no progress.
        val token = ann("Nobody" to 251911000499)
        var a = contacts()
        await { shown(a, R.id.emptyContacts) }
        assertEquals(listOf(false, false), listOf(R.id.contactRecyclerView, R.id.contactProgress).map { shown(a, it) })

        // a first load the server refuses, then a retry it answers
        app.kodein.direct.instance<ContactsInfo>().loadedAtLeastOnce = false
        // With this token the server refuses the load, and the error view appears.
        val user = app.kodein.direct.instance<UserInfo>().apply { bearerToken = "refused" }
        a = contacts()
        await { shown(a, R.id.contactLoadError) }
        // While the error shows, Bob is registered and added and the real token is restored, so
        // the retry succeeds and lists Bob.
        signUp(bob, "Bob")
        api("POST", "contacts", """{"contacts":[{"contactName":"Bob","phoneNumber":"$bob"}]}""", token)
        user.bearerToken = token
        a.findViewById<View>(R.id.refreshFailed).performClick()
        await { rows(a, R.id.contactName) == listOf("Bob") }
    }

    @Test
    fun profileOpensAndDeletesTheContact() {
        signUp(bob, "Bob")
        ann("Bob" to bob)
        val a = contacts()
        await { rows(a, R.id.contactName) == listOf("Bob") }

        // the row opens the chat with Bob, the chat's title bar his profile, and its chat button the chat again
        val nav = Navigation.findNavController(a, R.id.appNavHostFragment)
        a.findViewById<RecyclerView>(R.id.contactRecyclerView).getChildAt(0).performClick()
        await { a.findViewById<View>(R.id.typingContainer) != null }
        // The chat receives Bob's address as its jid argument.
        assertEquals("$bob@im.chat.example", nav.currentBackStackEntry!!.arguments!!.getString("jid"))
        (a.findViewById<View>(R.id.typingContainer).parent.parent as View).performClick()
        await { nav.currentDestination!!.id == R.id.profileFragment }
        // The profile view is the nav host's primary navigation fragment.
        val profile = a.supportFragmentManager.findFragmentById(R.id.appNavHostFragment)!!.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals("Bob", profile.findViewById<TextView>(R.id.title).text)
        assertEquals("+251 91 100 0401", profile.findViewById<TextView>(R.id.phoneNumberValue).text)
        profile.findViewById<View>(R.id.chat).performClick()
        idle()
        assertEquals(R.id.chatFragment, nav.currentDestination!!.id)
        (a.findViewById<View>(R.id.typingContainer).parent.parent as View).performClick()
        await { nav.currentDestination!!.id == R.id.profileFragment }
        // Deleting shows a toast and leaves the server's contact list empty.
        a.findViewById<View>(R.id.removeContactHolder).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Contact deleted" }
        val services = app.kodein.direct.instance<ServiceManager>()
        assertEquals(0, services.contactSyncService.getContacts().blockingFirst().size)

        // back at the list, it refreshes Room: the contact is out
        nav.popBackStack(R.id.mainFragment, false)
        await { room().isEmpty() }
    }

    @Test
    fun profileWithoutAPhoneInTheJidHidesItAndARefusedDeleteSaysSo() {
        signIn(signUp(251911000400, "Ann"))
        val a = contacts()
        Navigation.findNavController(a, R.id.appNavHostFragment)
            .navigate(R.id.action_chat_to_profile, bundleOf("id" to 2, "jid" to "bob@im.chat.example", "name" to "Bob"))
        idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.phoneNumberHolder).visibility)
        app.kodein.direct.instance<UserInfo>().bearerToken = "refused"
        a.findViewById<View>(R.id.removeContactHolder).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Unable to delete contact" }
    }
}
