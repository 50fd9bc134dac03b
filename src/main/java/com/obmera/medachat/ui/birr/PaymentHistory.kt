package com.obmera.medachat.ui.birr

import java.io.Serializable

/**
 * Serializable, so content must be Serializable too; date may be null.
 */
data class PaymentHistory(
    var amount: Number,
    var date: Number?,
    var description: String,
    var content: BasePaymentType // maybe topup, transfer, school fee
) : Serializable
