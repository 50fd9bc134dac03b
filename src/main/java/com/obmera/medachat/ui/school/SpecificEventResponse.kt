/*
 * Wraps one SpecificEvent in a result that may be null.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SpecificEventResponse(
    val result: SpecificEvent?
): Serializable, Parcelable
