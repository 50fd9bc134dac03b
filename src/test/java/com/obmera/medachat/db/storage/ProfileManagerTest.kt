/*
 * Runs ProfileManager against the MedaDB that the application's Kodein container provides.
 * Everything runs on a worker thread, off the test thread, and a failed assertion there still
 * fails the test through get(). The test saves and reloads a profile under its own key, then
 * inserts a contact with empty profile bytes, finds no profile for it, and updates and reads that
 * contact's profile.
 */
package com.obmera.medachat.db.storage

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.model.messaging.Profile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Profiles kept parcelled: in their own row, and in a contact's profile bytes (none while empty). */
@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {

    /**
     * Each call makes a new single-thread executor; get() blocks until the job ends and rethrows
     * anything the job threw, wrapped in ExecutionException.
     */
    private fun <T> worker(job: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(job)).get()

    @Test
    fun storesAndReadsProfiles() {
        val manager = ProfileManager()
        val db = MedaApplication.INSTANCE.kodein.direct.instance<MedaDB>()
        worker {
            manager.save("bob", Profile("Bob"), 60_000)
            assertEquals(Profile("Bob"), manager.load("bob", Profile.CREATOR))
            // The contact's profile bytes are empty, so getProfile must report no profile until
            // updateProfile writes one into that contact.
            db.contactsDao().insert(listOf(ContactListResponse(1, "22", "Bob", "0911", "bob@im.chat.example", 0, ByteArray(0))))
            assertEquals(false, manager.getProfile("bob@im.chat.example").isPresent)
            manager.updateProfile("bob@im.chat.example", Profile("Bobby"))
            assertEquals(Profile("Bobby"), manager.getProfile("bob@im.chat.example").get())
        }
    }
}
