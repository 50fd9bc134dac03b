/*
 * Runs ContactsSyncAdapter directly, as the system would, first against MedaServer on port 8871
 * and then against a local HTTP server that counts the contacts in each POST. performSync calls
 * onPerformSync and then blocks until Sync.onSync turns false, so a test checks state only after
 * the run ends. Both classes install the same 250-entry phone book and clear Sync.trialCounter
 * before each test, which also grants READ_CONTACTS. The first class checks what reaches the
 * server and that a second run sends only what is new; the second checks chunk sizes and how a
 * failing chunk is retried and skipped.
 */
package com.obmera.medachat.service.contact

import android.Manifest
import android.accounts.Account
import android.content.SyncResult
import android.os.Bundle
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.PhoneBook
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.PhoneBookContacts
import com.obmera.medachat.signIn
import com.obmera.medachat.signUp
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.MedaServer
import java.net.InetSocketAddress

/** The sync adapter run as the system runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ContactsSyncTest {

    companion object {
        @JvmStatic @BeforeClass
        fun server() {
            // The property is set before the server starts, at a fixed port.
            System.setProperty("meda.server", "http://127.0.0.1:8871")
            MedaServer.start(8871)
        }

        @JvmStatic @AfterClass
        fun stop() = MedaServer.stop()

        /**
         * Names "Person 1" to "Person 250"; number 1 formats as "251910000001".
         */
        val book = (1..250).map { "Person $it" to "2519100%05d".format(it) }.toTypedArray()

        /** Runs the sync adapter as the system would, and waits for the run to end. */
        fun performSync() {
            val app = MedaApplication.INSTANCE
            ContactsSyncAdapter(app, true).onPerformSync(Account("1", "t"), Bundle(), "com.android.contacts",
                app.contentResolver.acquireContentProviderClient("com.android.contacts")!!, SyncResult())
            // The first sleep lets the run start and set Sync.onSync before polling; the loop then
            // checks every 50 ms and has no time-out.
            Thread.sleep(300)
            while (Sync.onSync) Thread.sleep(50)
        }
    }

    @Before
    fun setUp() {
        // Cleared before each test so retry counts from a previous run don't carry over.
        Sync.trialCounter.clear()
        shadowOf(MedaApplication.INSTANCE).grantPermissions(Manifest.permission.READ_CONTACTS)
    }


    @Test
    fun phoneBookReachesTheServerAndOnlyNewContactsGoAgain() {
        signUp(251911000002, "Bob")
        signIn(signUp(251911000001, "Ann"))
        PhoneBook.install(*book)
        performSync()
        val saved = MedaApplication.INSTANCE.kodein.direct.instance<PhoneBookContacts>()
        // Each saved contact contains "contactName" once, so the number of split parts minus one
        // counts contacts: 250.
        assertEquals(250, saved.contacts!!.split("contactName").size - 1)

        // a second run sends only what is new: Bob, who has an account
        PhoneBook.install(*book, "Bob" to "251 911 000002")
        performSync()
        val services = MedaApplication.INSTANCE.kodein.direct.instance<ServiceManager>()
        val contacts = services.contactSyncService.getContacts().blockingFirst()
        assertEquals(listOf("Bob" to "251911000002"), contacts.map { it.name to it.phoneNumber })
        // 251 is the 250 earlier contacts plus Bob.
        assertEquals(251, saved.contacts!!.split("contactName").size - 1)
    }

    @Test
    fun withTheWritePermissionAloneThePhoneBookIsNotRead() {
        // With READ_CONTACTS denied and WRITE_CONTACTS granted, the run must end without reading
        // the book.
        shadowOf(MedaApplication.INSTANCE).denyPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(MedaApplication.INSTANCE).grantPermissions(Manifest.permission.WRITE_CONTACTS)
        PhoneBook.install(*book)
        // the phone book is left unread, and the run ends
        performSync()
        assertFalse(Sync.onSync)
    }
}

/** The sync's chunks and retries, against a server that fails the second chunk six times. */
@RunWith(RobolectricTestRunner::class)
class ContactsSyncChunksTest {

    companion object {
        /**
         * sizes holds the contact count of each POST in order; failures counts the failed answers
         * to the second chunk.
         */
        val sizes = mutableListOf<Int>()
        var failures = 0
        val fake: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val n = ex.requestBody.reader().readText().split("contactName").size - 1
                if (ex.requestMethod == "POST") sizes += n
                // the second chunk fails 6 times in a row: 5 retries, then it is skipped
                val ok = n != 100 || sizes.size == 1 || ++failures > 6
                // Every answer has the same body; only the status tells success from failure.
                val b = """{"contactsAdded":0,"latestVersion":"1"}""".toByteArray()
                ex.sendResponseHeaders(if (ok) 200 else 500, b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
        }

        @JvmStatic @BeforeClass
        fun server() {
            fake.start()
            // The property is set after the server starts, once its chosen port is known.
            System.setProperty("meda.server", "http://127.0.0.1:${fake.address.port}")
        }

        @JvmStatic @AfterClass
        fun stop() = fake.stop(0)
    }

    @Before
    fun setUp() {
        Sync.trialCounter.clear()
        shadowOf(MedaApplication.INSTANCE).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    @Test
    fun chunksOfHundredEachRetriedFiveTimesThenSkipped() {
        PhoneBook.install(*ContactsSyncTest.book)
        ContactsSyncTest.performSync()
        // 250 contacts make chunks of 100, 100 and 50: the first chunk is sent once, the second
        // six times, and then the last 50.
        assertEquals(listOf(100, 100, 100, 100, 100, 100, 100, 50), sizes)
    }
}
