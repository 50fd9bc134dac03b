package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * A ticket type of an event: name is its id (sent as ticketType), ticket_name its title.
 */
@Parcelize
data class Ticket(val name: String, val ticket_name: String, val ticket_price: Double) : Parcelable, Serializable
