package com.obmera.medachat.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.obmera.medachat.model.messaging.Parcelized

@Dao
interface ParcelizedDao : ListDao<Parcelized> {
    /**
     * Retrieves the Parcelized for the id passed in.
     *
     * @param id The query Parcelized Id.
     * @return The Parcelized for the id passed in.
     */
    @Query("SELECT * FROM parcelized_data WHERE id = :id")
    fun getParcelized(
        id: String
    ): Parcelized


    /**
     * Deletes all the expired rows in parcelized datum table

     * @param nowUtcMillis The query lowest barrier for non-expired Parcelized in UTC milliseconds.
     */
    @Transaction
    @Query("DELETE FROM parcelized_data WHERE (expiresTimestamp IS NOT NULL) AND (expiresTimestamp < :nowUtcMillis)")
    fun deleteExpiredParcelized(
        nowUtcMillis: Long
    )
}
