/*
 * Serializable BasePaymentType content pairing a FullFee with a Student, storable inside
 * PaymentHistory.
 */
package com.obmera.medachat.ui.birr

import com.obmera.medachat.ui.school.FullFee
import com.obmera.medachat.ui.school.Student
import java.io.Serializable

data class SchoolPaymentType(
    val school: FullFee,
    val student: Student
) : BasePaymentType(), Serializable
