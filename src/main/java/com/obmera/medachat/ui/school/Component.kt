/*
 * One entry in a FullFee's components list, usable both as Parcelable and as Serializable.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

/**
 * Only description may be null or omitted. Omitting it gives "---", which convertToPaymentItem
 * appends like any other text, while a null description is left out.
 */
@Parcelize
data class Component(
    val amount: Double,
    val creation: String,
    val docstatus: Int,
    val doctype: String,
    val fees_category: String,
    val idx: Int,
    val modified: String,
    val modified_by: String,
    val name: String,
    val owner: String,
    val parent: String,
    val parentfield: String,
    val parenttype: String,
    val description: String? = "---"
): Parcelable, Serializable
