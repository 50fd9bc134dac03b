/*
 * Room queries for the phone_book_contact table: name-sorted paging, substring and full-text
 * search, upserts and a full wipe.
 */
package com.obmera.medachat.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obmera.medachat.model.PhoneBookContact

@Dao
interface PhoneBookContactDao {

    @Query("SELECT rowid, * FROM phone_book_contact ORDER BY name ASC")
    fun getContacts(): DataSource.Factory<Int, PhoneBookContact>

    /**
     * Name matches ignore case, and the phone side strips spaces from the stored number only. For
     * example, "5551" matches "555 1234", because REPLACE turns it into "5551234", and "ann"
     * matches "Joanne".
     */
    @Query(
        "SELECT rowid, * FROM phone_book_contact WHERE name " +
                " LIKE '%' || :query|| '%' COLLATE NOCASE OR REPLACE(phoneNumber, ' ', '') " +
                " LIKE '%' || :query|| '%' " +
                "ORDER BY name ASC"
    )
    fun getContacts(query: String): DataSource.Factory<Int, PhoneBookContact>

    /**
     * MATCH against the table name searches all of its full-text columns at once.
     */
    @Query("SELECT rowid, * FROM phone_book_contact WHERE phone_book_contact MATCH :searchFor ORDER BY name ASC")
    fun searchFor(searchFor: String): DataSource.Factory<Int, PhoneBookContact>

    /**
     * REPLACE overwrites any existing row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: PhoneBookContact)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contacts: List<PhoneBookContact>)

    @Query("DELETE FROM phone_book_contact")
    fun deleteAllRepos()

}
