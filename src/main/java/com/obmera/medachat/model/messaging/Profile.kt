package com.obmera.medachat.model.messaging

import android.os.Parcel
import android.os.Parcelable

/**
 * A user's profile as their vCard gives it, kept parcelled (ProfileManager) in the contact's
 * userProfile bytes or a parcelized row.
 */
data class Profile(val name: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel) = Profile(parcel)
        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}
