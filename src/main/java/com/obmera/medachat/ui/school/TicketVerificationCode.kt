/*
 * Immutable record of one verification code entry with its document metadata, parent link and
 * redeemed value, passable between Android components as Parcelable or Serializable.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TicketVerificationCode(
    val creation: String,
    val docstatus: Int,
    val doctype: String,
    val idx: Int,
    val modified: String,
    val modified_by: String,
    val name: String,
    val owner: String,
    val parent: String,
    val parentfield: String,
    val parenttype: String,
    val redeemed: Int,
    val verification_code: String
) : Serializable, Parcelable
