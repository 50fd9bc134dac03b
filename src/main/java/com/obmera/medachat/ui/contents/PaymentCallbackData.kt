/*
 * Holds the ticket code and reference number of a payment callback.
 */
package com.obmera.medachat.ui.contents

data class PaymentCallbackData(
    val ticketCode: String,
    val referenceNumber: String
)
