/*
 * One contact record serves three roles: Gson fills it from JSON keys, Room stores it as a row of
 * the FTS4 table contact_list_response with the profile bytes as a BLOB, and it is passed through
 * a Parcel by writeToParcel and the CREATOR companion. The Parcel constructor and writeToParcel
 * must handle the same eight values in the same order. equals and hashCode compare the byte array
 * by content.
 */
package com.obmera.medachat.http.service.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.PrimaryKey
import com.obmera.medachat.db.storage.SelfParcel
import com.google.gson.annotations.SerializedName

/**
 * Room FTS4 entities only accept a primary key that maps to the hidden rowid column, which is why
 * the column name is set explicitly.
 */
@Entity(tableName = "contact_list_response")
@Fts4
data class ContactListResponse(
    @ColumnInfo(name = "rowid")
    @PrimaryKey
    var rowid: Long,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phoneNumber")
    val phoneNumber: String,
    @SerializedName("jId")
    val jId: String,
    @SerializedName("lastSeen")
    var lastSeen: Long = 0,
    @SerializedName("dataContent")
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    val userProfile: ByteArray,
    override var contentId: String = jId
) : SelfParcel {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change in one must
     * be mirrored in the other. Each !! throws if a string or array comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.createByteArray()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * rowid is left out, so the same contact stored under two row ids compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactListResponse) return false

        if (userId != other.userId) return false
        if (name != other.name) return false
        if (phoneNumber != other.phoneNumber) return false
        if (jId != other.jId) return false
        if (lastSeen != other.lastSeen) return false
        if (!userProfile.contentEquals(other.userProfile)) return false
        if (contentId != other.contentId) return false

        return true
    }

    /**
     * Uses the same seven fields as equals and leaves rowid out. contentHashCode makes byte arrays
     * with equal content hash equally.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + jId.hashCode()
        result = 31 * result + lastSeen.hashCode()
        result = 31 * result + userProfile.contentHashCode()
        result = 31 * result + contentId.hashCode()
        return result
    }

    /**
     * contentId is written last even though it defaults to jId, so a value that differs from jId
     * survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowid)
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(jId)
        parcel.writeLong(lastSeen)
        parcel.writeByteArray(userProfile)
        parcel.writeString(contentId)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactListResponse> {
        override fun createFromParcel(parcel: Parcel): ContactListResponse {
            return ContactListResponse(parcel)
        }

        override fun newArray(size: Int): Array<ContactListResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ContactListResponse(rowid=$rowid, userId=$userId, name=$name, phoneNumber=$phoneNumber, jId=$jId, lastSeen=$lastSeen, userProfile=${userProfile.contentToString()}, contentId=$contentId)"
    }

}
