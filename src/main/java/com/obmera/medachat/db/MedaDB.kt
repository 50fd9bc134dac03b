package com.obmera.medachat.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medachat.model.messaging.Message
import com.obmera.medachat.model.messaging.Parcelized

/**
 * Room compares the stored schema against this version, so any change to these entities needs the
 * version raised.
 */
@Database(
    entities = [ContactListResponse::class, PhoneBookContact::class, Parcelized::class, Message::class],
    version = 4
)
/**
 * Room database over four entity tables, with one DAO accessor for each table group.
 */
abstract class MedaDB : RoomDatabase() {

    abstract fun contactsDao(): ContactsDao

    abstract fun phoneBookContactDao(): PhoneBookContactDao

    abstract fun parcelizedDao(): ParcelizedDao

    abstract fun messagingDao(): MessagingDao

}
