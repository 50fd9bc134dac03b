/*
 * Runs chat end to end against two local servers: MedaServer on a free port and Prosody with two
 * accounts. One account signs in through the app, where MessageCenterService connects via
 * ConnectionManager and messagesController sends. The other account logs in with a plain Smack
 * connection and records what it receives. Signing in the second account and restarting the
 * service must replace and close the first connection. A send over a dropped connection must end
 * as STATUS_ERROR. The main looper is idled by hand so callbacks posted to it get to run.
 */
package com.obmera.medachat.xmpp

import android.os.Looper
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.Prosody
import com.obmera.medachat.db.provider.MyMessages.Messages
import com.obmera.medachat.signIn
import com.obmera.medachat.signUp
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.messaging.types.Conversation
import com.obmera.medachat.xmpp.msgcenter.MessageCenterService
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import server.MedaServer
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Two signed-in users on prosody: the app's user sends, the other receives. The JDK's TLS (not
 * Conscrypt's, which keeps the first trust store it saw) reads the run's trust store.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MessagingTest {

    companion object {
        private lateinit var prosody: Prosody

        @JvmStatic @BeforeClass
        fun servers() {
            // Opening and closing a socket on port 0 yields a free port number. The meda.server
            // property is set to that address before the server starts on it.
            val port = java.net.ServerSocket(0).use { it.localPort }
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
            prosody = Prosody(251911000011, 251911000012)
        }

        @JvmStatic @AfterClass
        fun stop() {
            prosody.close()
            MedaServer.stop()
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 50 ms each round. On timeout
     * it returns quietly, so the assertions that follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun signedInUserConnectsWithTheTokenAndSendsTheOtherReceives() {
        // The second account's token is kept for the later switch. Only the first account is
        // signed in now, so the service connects as that number.
        val bobToken = signUp(251911000012, "Bob")
        signIn(signUp(251911000011, "Ann"))
        // The direct connection requires TLS and logs in with the password MedaServer.xmppPassword
        // gives for that number.
        val bob = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("im.chat.example")
            .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(prosody.port)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
            .setUsernameAndPassword("251911000012", MedaServer.xmppPassword("251911000012")).build())
        val got = CopyOnWriteArrayList<String>()
        // Each incoming chat is stored as "sender body". The list is thread-safe because Smack
        // calls listeners on its own threads while the test polls.
        ChatManager.getInstanceFor(bob).addIncomingListener { from, m, _ -> got += "$from ${m.body}" }
        bob.connect().login()

        val service = Robolectric.buildService(MessageCenterService::class.java).create().startCommand(0, 1)
        val manager = MedaApplication.INSTANCE.kodein.direct.instance<ConnectionManager>()
        var connection: XMPPTCPConnection? = null
        // The subscription keeps the latest connection the manager emits, so connection changes
        // when the service reconnects for another user.
        manager.getObservableXMPPTCPConnection().subscribe { connection = it }
        idleUntil { connection?.isAuthenticated == true }

        val conversation = Conversation.createNew(MedaApplication.INSTANCE).apply { recipient = "251911000012@im.chat.example" }
        // sendTextMessage returns a future. Once it is done, get() gives the stored message with
        // its final status.
        val sent = MedaApplication.INSTANCE.messagesController!!.sendTextMessage(conversation, "selam", 0)
        idleUntil { sent.isDone && got.isNotEmpty() }
        assertEquals(Messages.STATUS_SENT, sent.get().status)
        // The sender appears as a bare JID without a resource, followed by a space and the body.
        assertEquals(listOf("251911000011@im.chat.example selam"), got)

        // Bob signs in on this phone: the service restarts for him, and Ann's session closes
        val ann = connection!!
        signIn(bobToken)
        service.destroy()
        Robolectric.buildService(MessageCenterService::class.java).create().startCommand(0, 1)
        // Waits for a different connection object that is authenticated, and for the old one to be
        // disconnected.
        idleUntil { connection !== ann && connection?.isAuthenticated == true && !ann.isConnected }
        assertEquals("251911000012", connection!!.user.localpart.toString())
        assertFalse(ann.isConnected)

        // a dropped connection: the message is stored as failed
        connection!!.disconnect()
        val failed = MedaApplication.INSTANCE.messagesController!!.sendTextMessage(conversation, "again", 0)
        idleUntil { failed.isDone }
        assertEquals(Messages.STATUS_ERROR, failed.get().status)
        bob.disconnect()
    }
}
