package com.obmera.medachat.model.messaging

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obmera.medachat.db.storage.SelfParcel
import kotlinx.android.parcel.Parcelize

/**
 * A parcelled object kept in the database, with the time it was stored and an optional expiry
 * (both UTC milliseconds).
 */
@Parcelize
@Entity(tableName = "parcelized_data")
data class Parcelized(
    @PrimaryKey
    val id: String,
    val timestamp: Long,
    val expiresTimestamp: Long?,
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    val data: ByteArray,
    override var contentId: String = id
) : SelfParcel
