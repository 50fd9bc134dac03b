/*
 * Drives Ann's chat screen end to end against a local HTTP server and a Prosody XMPP server, with
 * a second Smack connection acting as Bob. Both servers start once per class on a free port.
 * Before each test, both accounts are signed up, Bob is added as Ann's contact, and Bob logs in
 * with listeners that record what he receives into a shared list. The message service is then
 * started, and setup waits until Ann's connection is authenticated. open() walks the UI to the
 * chat, send() types and taps send, and rows() reads the message list by binding every adapter
 * item by hand.
 */
package com.obmera.medachat.ui.chat

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.Prosody
import com.obmera.medachat.R
import com.obmera.medachat.api
import com.obmera.medachat.db.provider.MyMessages.Messages
import com.obmera.medachat.signIn
import com.obmera.medachat.signUp
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.msgcenter.MessageCenterService
import com.obmera.medapay.MedaPay
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import server.MedaServer
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Ann's chat screen with Bob (a plain XMPP client) on prosody: connect, send, receive, typing, pay. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ChatTest {

    /**
     * Both servers are shared by all tests in the class: started in servers(), closed in stop().
     */
    companion object {
        private lateinit var prosody: Prosody
        const val ANN = 251911000021
        const val BOB = 251911000022

        @JvmStatic @BeforeClass
        fun servers() {
            // Binding port 0 makes the OS pick a free port; use closes the socket at once, so
            // MedaServer can bind that port.
            val port = java.net.ServerSocket(0).use { it.localPort }
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
            prosody = Prosody(ANN, BOB)
        }

        @JvmStatic @AfterClass
        fun stop() {
            // Shutdown runs in reverse of start order.
            prosody.close()
            MedaServer.stop()
        }
    }

    private lateinit var bob: XMPPTCPConnection
    /**
     * A copy-on-write list, because Smack calls the listeners on its own threads while the test
     * thread reads the list inside idleUntil.
     */
    private val got = CopyOnWriteArrayList<String>()
    /**
     * Null until the connection manager's observable emits; setup waits on it being authenticated.
     */
    private var ann: XMPPTCPConnection? = null

    /**
     * Polls for up to 20 seconds and returns without failing on timeout, so a failure shows up in
     * the assertion that follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // The main looper is paused under Robolectric, so posted UI work runs only when idle()
            // drains it.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Ann signed in and connected (as after sign-in), Bob online; Ann's chat with Bob open. */
    @Before
    fun chat() {
        // Bob is registered before Ann's contact upload names him.
        signUp(BOB, "Bob")
        val token = signUp(ANN, "Ann")
        signIn(token)
        api("POST", "contacts", """{"contacts":[{"contactName":"Bob","phoneNumber":"$BOB"}]}""", token)
        bob = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("im.chat.example")
            .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(prosody.port)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
            .setUsernameAndPassword("$BOB", MedaServer.xmppPassword("$BOB")).build())
        // Listeners are added before login so nothing arriving early is missed; entries take the
        // form "<from> <body>" or "state <state>", which the tests match exactly.
        ChatManager.getInstanceFor(bob).addIncomingListener { from, m, _ -> got += "$from ${m.body}" }
        ChatStateManager.getInstance(bob).addChatStateListener { _, state, _ -> got += "state $state" }
        bob.connect().login()
        // The service is created and started directly with flags 0 and start id 1.
        Robolectric.buildService(MessageCenterService::class.java).create().startCommand(0, 1)
        MedaApplication.INSTANCE.kodein.direct.instance<ConnectionManager>().getObservableXMPPTCPConnection().subscribe { ann = it }
        // Tests start only once Ann holds an authenticated connection.
        idleUntil { ann?.isAuthenticated == true }
    }

    @After
    fun end() = bob.disconnect()

    private fun open(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the home screen's menu opens the contact list, whose row opens the chat
        a.findViewById<Toolbar>(R.id.action_bar).menu.performIdentifierAction(R.id.menuContact, 0)
        val list = { a.findViewById<RecyclerView>(R.id.contactRecyclerView) }
        // The contact list fills asynchronously; its single row is Bob.
        idleUntil { list()?.childCount == 1 }
        list().getChildAt(0).performClick()
        // The typing container exists only on the chat screen, so its presence marks the chat as
        // open.
        idleUntil { a.findViewById<View>(R.id.typingContainer) != null }
        return a
    }

    /**
     * Binding a fresh holder for each position reads every item, not just the laid-out ones. A row
     * whose gravity includes END is Ann's own, and child 1 holds the text.
     */
    private fun rows(a: MainActivity) = a.findViewById<RecyclerView>(R.id.messagesList).let { list ->
        (0 until list.adapter!!.itemCount).map {
            val holder = list.adapter!!.createViewHolder(list, 0)
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, it)
            val row = holder.itemView as android.widget.LinearLayout
            (if (row.gravity and Gravity.END == Gravity.END) "me: " else "Bob: ") + (row.getChildAt(1) as TextView).text
        }
    }

    private fun send(a: MainActivity, text: String) {
        a.findViewById<EditText>(R.id.messageInput).setText(text)
        a.findViewById<View>(R.id.send).performClick()
    }

    @Test
    fun sendsReceivesAndShowsTheOtherTyping() {
        val a = open()
        send(a, "selam")
        idleUntil { got.contains("$ANN@im.chat.example selam") }
        assertEquals(true, got.contains("state composing"))

        // Bob's composing state should make Ann's typing indicator visible.
        ChatStateManager.getInstance(bob).setCurrentState(ChatState.composing, ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("$ANN@im.chat.example")))
        val typing = a.findViewById<View>(R.id.typingContainer)
        idleUntil { typing.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, typing.visibility)

        // Once Bob's message arrives, the typing indicator is expected to hide. The newest row
        // comes first, so "Bob: ishi" precedes "me: selam".
        ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("$ANN@im.chat.example")).send(Message().apply { body = "ishi" })
        idleUntil { rows(a).size == 2 }
        assertEquals(listOf("Bob: ishi", "me: selam"), rows(a))
        assertEquals(View.GONE, typing.visibility)
    }

    @Test
    fun payKeyOpensThePayeePickerWithTheAmount() {
        // The maximum is set to 5000 before the screen opens; the amount entered, 12.5, is below
        // it.
        MedaPay.options().medaPayMaxPaymentAmount = 5000.0
        val a = open()
        a.findViewById<View>(R.id.birr).performClick()
        a.findViewById<EditText>(R.id.birrInput).setText("12.5")
        a.findViewById<View>(R.id.sendBirr).performClick()
        val nav = Navigation.findNavController(a, R.id.appNavHostFragment)
        idleUntil { nav.currentDestination!!.id == R.id.scanner }
        // the payee picker takes the amount, then opens the scanner for the payee's code at once
        assertEquals("12.5", nav.getBackStackEntry(R.id.payUserSelector).arguments!!.getString("amount"))
        assertEquals(R.id.scanner, nav.currentDestination!!.id)
    }

    @Test
    fun aMessageSentOnADroppedConnectionIsStoredAsFailed() {
        val a = open()
        // Ann's connection is dropped before sending, so the send cannot go out.
        ann!!.disconnect()
        send(a, "again")
        val c = MedaApplication.INSTANCE.contentResolver
        // Reads the status of the message row whose body is "again". It returns -1 while no such
        // row exists, so the wait continues until the row is stored as failed.
        fun status() = c.query(Messages.CONTENT_URI, arrayOf("status"), "body_content = ?", arrayOf("again"), null)!!
            .use { if (it.moveToFirst()) it.getInt(0) else -1 }
        idleUntil { status() == Messages.STATUS_ERROR }
        assertEquals(Messages.STATUS_ERROR, status())
        // The failed message still shows as Ann's own row.
        assertEquals(listOf("me: again"), rows(a))
    }
}
