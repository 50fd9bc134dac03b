/*
 * Room queries for the contact_list_response table. They cover lookup by jId, name-sorted paged or
 * full lists, a full-text name search, a bulk upsert, a per-contact profile-bytes update and a
 * full wipe.
 */
package com.obmera.medachat.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obmera.medachat.http.service.bean.ContactListResponse

@Dao
interface ContactsDao {
    @Query("SELECT rowid, * FROM contact_list_response WHERE jId=:jId ")
    fun getContact(jId: String): ContactListResponse

    @Query("SELECT rowid, * FROM contact_list_response ORDER BY name ASC")
    fun getContacts(): DataSource.Factory<Int, ContactListResponse>

    @Query("SELECT rowid,* FROM contact_list_response ORDER BY name ASC")
    fun getContactsList(): List<ContactListResponse>

    /**
     * MATCH needs a full-text table, so query uses full-text syntax, not LIKE wildcards.
     */
    @Query("SELECT rowid,* FROM contact_list_response WHERE contact_list_response.name MATCH :query  ORDER BY name ASC")
    fun findContacts(query: String): DataSource.Factory<Int, ContactListResponse>

    /**
     * REPLACE removes any row with a clashing key first, so re-inserting a contact overwrites it
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contacts: List<ContactListResponse>)

    /**
     * If no row has this jId, nothing is updated.
     */
    @Query(
        "UPDATE contact_list_response SET userProfile = :profile WHERE jId=:jId"
    )
    fun updateProfile(
        jId: String,
        profile: ByteArray
    )

    @Query("DELETE FROM contact_list_response")
    fun deleteAllRepos()
}
