/*
 * Maps a purchase record to a PaymentHistory entry shown as an outgoing payment.
 */
package com.obmera.medachat.ui.airtime

import com.obmera.medachat.ui.birr.PaymentHistory
import com.obmera.medachat.ui.birr.TopupPaymentType
import java.util.Date

fun convertToPaymentItem(historyModel: PurchaseHistoryModel): PaymentHistory {
    // For example, denominator 10, date 5 and voucher 12345678 give -10.0, 5000 and "PIN:
    // 1234-5678"; Date(x).time returns x unchanged.
    return PaymentHistory(-historyModel.denominator.toDouble(),
        Date(historyModel.date.toLong()).time * 1000,
        "PIN: ${"${historyModel.voucherNumber}".chunked(4).joinToString("-")}",
        TopupPaymentType(historyModel))
}
