package com.obmera.medachat.db.storage

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.WorkerThread
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.model.messaging.Parcelized
import com.obmera.medachat.model.messaging.Profile
import com.google.common.base.Optional
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

/**
 * An expiring object manager that stores parcelized objects
 * in a local sqlite database.
 */
class ProfileManager (private val timeSource: TimeSource = TimeSource()) : KodeinAware {
    override val kodein: Kodein
        get() = MedaApplication.INSTANCE.kodein

    /**
     * The meda Db, lazily provided by Kodein.
     */
    private val db: MedaDB by instance()

    /**
     * Fetches the desired object.
     *
     * @param id The id of the object to fetch.
     * @param creator The [Parcelable.Creator] for the [Profile]
     * object that is to be fetched.
     * @return The fetched [Profile].
     */
    @WorkerThread
    fun load(id: String, creator: Parcelable.Creator<Profile>): Profile? {
        /** Get the current Timestamp */
        val nowUtcMillis: Long = timeSource.getNowUtcMillis()

        /** Delete expired data. */
        db.parcelizedDao().deleteExpiredParcelized(nowUtcMillis)

        val parcelized = db.parcelizedDao().getParcelized(id)
        val parcelizedObject = ParcelizedObject(parcelized.data)
        val parcelable = creator.createFromParcel(parcelizedObject.getParcel())
        parcelizedObject.recycle()

        return parcelable
    }

    fun save(id: String, data: Profile) = save(id, data, null)

    fun updateProfile(jid: String, data: Profile) = update(jid, data)

    @WorkerThread
    fun update(jid: String, data: Profile){
        val parcelizedObject = ParcelizedObject(data)
        db.contactsDao().updateProfile(jid, parcelizedObject.toBytes())
        parcelizedObject.recycle()
    }

    @WorkerThread
    fun getProfile(jid: String): Optional<Profile> {
        val contact = db.contactsDao().getContact(jid)
        return if (contact.userProfile.isEmpty()) {
            Optional.absent()
        } else {
            val parcelizedObject = ParcelizedObject(contact.userProfile)
            val parcelable: Profile = Profile.CREATOR.createFromParcel(parcelizedObject.getParcel())
            parcelizedObject.recycle()
            Optional.of(parcelable)
        }
    }

    /**
     * Saves the parcelized object.
     *
     * @param id The id of the object to be saved.
     * @param data The object to be saved.
     * @param expirationDurationMillis The duration before the object expires and
     * will no longer be kept in the database.
     */
    @WorkerThread
    fun save(id: String, data: Profile, expirationDurationMillis: Long?) {
        /** Get the current Timestamp */
        val nowUtcMillis: Long = timeSource.getNowUtcMillis()
        /**
         * Gets the expiration timestamp in UTC milliseconds or null
         * if there is no expiration.
         */
        val expiryUtcMillis: Long? =
            if (expirationDurationMillis == null) {
                null
            } else {
                expirationDurationMillis + nowUtcMillis
            }
        val parcelizedObject = ParcelizedObject(data)
        val parcelized =
            Parcelized(id, nowUtcMillis, expiryUtcMillis, parcelizedObject.toBytes())
        db.parcelizedDao().add(parcelized)
        parcelizedObject.recycle()
    }

    class TimeSource {
        fun getNowUtcMillis(): Long = System.currentTimeMillis()
    }

    private class ParcelizedObject {
        private val parcel: Parcel
        constructor(parcelable: Parcelable) {
            this.parcel = Parcel.obtain()
            parcelable.writeToParcel(this.parcel, 0)
        }

        constructor(data: ByteArray) {
            this.parcel = Parcel.obtain()
            this.parcel.unmarshall(data, 0, data.size)
            this.parcel.setDataPosition(0)
        }

        /** Returns the parcel rewound to its start. */
        fun getParcel(): Parcel {
            parcel.setDataPosition(0)
            return parcel
        }

        fun toBytes(): ByteArray {
            return parcel.marshall()
        }
        fun recycle() {
            parcel.recycle()
        }
    }
}
