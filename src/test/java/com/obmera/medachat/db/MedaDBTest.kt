/*
 * Checks MedaDB's schema on an in-memory Room database created fresh for each test instance. The
 * plain Application keeps the app's own start-up out of the test, and main-thread queries are
 * allowed, so each DAO call runs synchronously and its result can be checked straight away.
 */
package com.obmera.medachat.db

import android.app.Application
import androidx.room.Room
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medachat.model.messaging.Parcelized
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedaDBTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MedaDB::class.java)
        .allowMainThreadQueries().build()

    @Test
    fun parcelizedRowsExpireAndOthersStay() {
        val dao = db.parcelizedDao()
        // Expiry times: "kept" has none, "old" 100 and "later" 300; a cut-off of 200 removes only
        // "old", and the null-expiry row survives with its bytes intact.
        dao.add(Parcelized("kept", 1L, null, byteArrayOf(1, 2)), Parcelized("old", 1L, 100L, byteArrayOf(3)))
        dao.add(Parcelized("later", 1L, 300L, byteArrayOf(4)))
        dao.deleteExpiredParcelized(200L)
        assertNull(dao.getParcelized("old"))
        assertEquals(300L, dao.getParcelized("later").expiresTimestamp)
        val kept = dao.getParcelized("kept")
        assertNull(kept.expiresTimestamp)
        assertArrayEquals(byteArrayOf(1, 2), kept.data)
    }

    @Test
    fun fullTextTablesAreCreated() {
        db.phoneBookContactDao().insert(PhoneBookContact(7, "Abebe", "0911"))
        // MATCH works only against a full-text table; the lowercase "abebe" finds "Abebe", so the
        // table's matching ignores case.
        val count = db.openHelper.readableDatabase.query("SELECT count(*) FROM phone_book_contact WHERE phone_book_contact MATCH ?", arrayOf("abebe"))
        count.moveToFirst()
        assertEquals(1, count.getInt(0))
    }
}
