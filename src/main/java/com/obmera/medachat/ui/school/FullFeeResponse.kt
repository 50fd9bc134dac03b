/*
 * Wraps an optional fee, which defaults to null when none is given.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FullFeeResponse(val fee: FullFee? = null): Parcelable
