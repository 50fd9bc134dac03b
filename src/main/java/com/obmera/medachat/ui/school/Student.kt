package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * A student as the school API lists it: student is the id, student_name the full name.
 */
@Parcelize
data class Student(val student: String, val student_name: String) : Parcelable, Serializable
