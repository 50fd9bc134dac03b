/*
 * Room FTS4 table of phone book contacts, also mapped by Gson; the id is stored as the rowid, and
 * names are compared case-insensitively.
 */
package com.obmera.medachat.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.PrimaryKey
import com.obmera.medachat.selfrecycler.Selfegna
import com.google.gson.annotations.SerializedName

@Entity(tableName = "phone_book_contact")
@Fts4
data class PhoneBookContact(
    @PrimaryKey
    @ColumnInfo(name = "rowid")
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    @ColumnInfo(collate = ColumnInfo.NOCASE)
    val name: String,
    @SerializedName("phoneNumber")
    val phoneNumber: String
): Selfegna {
    override var contentId: String = ""

    /**
     * contentId sits outside the primary constructor, so data-class equality ignores it; each
     * construction sets it to the id as text, so 42 becomes "42".
     */
    init {
        this.contentId = id.toString()
    }
}
