/*
 * Turns a student's FullFee into a PaymentHistory entry with a negated amount, whose content holds
 * both the fee and the student.
 */
package com.obmera.medachat.ui.school

import com.obmera.medachat.ui.birr.PaymentHistory
import com.obmera.medachat.ui.birr.SchoolPaymentType

import java.text.SimpleDateFormat

/**
 * A grand_total of 1500 gives an amount of -1500. Components must not be empty, because first()
 * throws NoSuchElementException on an empty list.
 */
fun convertToPaymentItem(historyModel: FullFee, student: Student): PaymentHistory {
    // Text without the ".SSS" part fails to parse. Times are read in the device's default time
    // zone.
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    return PaymentHistory(
        amount = -(historyModel.grand_total),
        date = try {
            // An unparseable modified timestamp gives a null date rather than an
            // exception.
            formatter.parse(historyModel.modified).time
        } catch (e: Exception) {
            null
        },
        description = historyModel.components.first().fees_category +
                if ((historyModel.components.first().description == null)) "" else ", ${historyModel.components.first().description}",
        content = SchoolPaymentType(historyModel, student)
    )

}
