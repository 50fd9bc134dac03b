/*
 * Parcelable reply from verifyPaymentSchool; fee defaults to null and alreadyPaid to false.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActivateResult(
    val fee: FullFee? = null, val alreadyPaid: Boolean? = false
) : Parcelable
