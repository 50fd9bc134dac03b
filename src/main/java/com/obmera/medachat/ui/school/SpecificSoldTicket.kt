/*
 * Holds one sold ticket record as an immutable data class that can be passed between Android
 * components as either a Parcelable or a Serializable.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties; payment method,
 * verification codes, price and start date may be null, and the last two default to null.
 */
@Parcelize
data class SpecificSoldTicket(
    val creation: String,
    val docstatus: Int,
    val doctype: String,
    val hidden_ticket_name: String,
    val idx: Int,
    val modified: String,
    val modified_by: String,
    val name: String,
    val owner: String,
    val payment_method: String?,
    val reference_number: String,
    val status: String,
    val ticket_amount: Int,
    val ticket_code: String,
    val ticket_name: String,
    val ticket_owner: String,
    val ticket_owner_mobile: String,
    val ticket_purchased_date: String,
    val ticket_type: String,
    val ticket_type_name: String,
    val ticket_verification_codes: List<TicketVerificationCode>?,
    val ticket_type_price: Double? = null,
    val ticket_start_date: String? = null
) : Serializable, Parcelable
