/*
 * Purchase record that can be passed as an Android Parcelable or through Java serialization.
 */
package com.obmera.medachat.ui.airtime

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PurchaseHistoryModel(
    val purchaser: String,
    val denominator: Number,
    val purhcaseId: String,
    val date: Number,
    val successfull: Boolean,
    val reason: String? = null,
    val serialNumber: Number? = null,
    val voucherNumber: Number? = null,
    val referenceNumber: Number? = null
) : Parcelable, Serializable {

}
