/*
 * Holds one chat message as a Room row, a Gson object and an Android Parcelable. A parcel stores
 * its seventeen values in one fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR lets Android rebuild instances from a parcel.
 */
package com.obmera.medachat.model.messaging

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obmera.medachat.db.storage.SelfParcel
import com.google.gson.annotations.SerializedName

/**
 * contentId defaults to messageId when not given; the generated equals compares dataContent by
 * array reference, so equal bytes in separate arrays still differ.
 */
@Entity(tableName = "message")
data class Message(
    @PrimaryKey
    @SerializedName("messageId")
    val messageId: String,

    @SerializedName("sortDate")
    val sortDate: Long,

    @SerializedName("date")
    val date: Long,

    @SerializedName("peer")
    val peer: String,

    @SerializedName("dialogId")
    val dialogId: Int,

    @SerializedName("direction")
    val direction: Int,

    @SerializedName("timestamp")
    val timestamp: String,

    @SerializedName("serverTimestamp")
    val serverTimestamp: String,

    @SerializedName("statusChanged")
    val statusChanged: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("encrypted")
    val encrypted: Boolean,

    @SerializedName("securityFlags")
    val securityFlags: String,

    @SerializedName("dataMIME")
    val dataMIME: String,

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    @SerializedName("dataContent")
    val dataContent: ByteArray,

    @SerializedName("bodyLength")
    val bodyLength: Int,

    val inReplyTo: String,

    override var contentId: String = messageId
) : SelfParcel {

    /**
     * Returns the default viewType from SelfParcel, naming that supertype explicitly.
     */
    override fun viewType(): Int {
        return super<SelfParcel>.viewType()
    }

    /**
     * Reads fields in writeToParcel's order, so any change to one side must be mirrored in the
     * other. Each !! throws if a string or array comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createByteArray()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeLong(sortDate)
        parcel.writeLong(date)
        parcel.writeString(peer)
        parcel.writeInt(dialogId)
        parcel.writeInt(direction)
        parcel.writeString(timestamp)
        parcel.writeString(serverTimestamp)
        parcel.writeString(statusChanged)
        parcel.writeInt(status)
        // Booleans travel as a byte, 1 for true and 0 for false; reading treats any nonzero byte
        // as true.
        parcel.writeByte(if (encrypted) 1 else 0)
        parcel.writeString(securityFlags)
        parcel.writeString(dataMIME)
        parcel.writeByteArray(dataContent)
        parcel.writeInt(bodyLength)
        parcel.writeString(inReplyTo)
        // Written last and read as the last constructor argument, so a parcelled copy keeps
        // contentId even when it differs from messageId.
        parcel.writeString(contentId)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

}
