package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * One who may redeem an event's tickets (SpecificEvent.event_redeemers).
 */
@Parcelize
data class EventRedeemer(val redeemer: String?) : Parcelable, Serializable
