/*
 * Payment reply: status is required; every other field defaults to an empty string.
 */
package com.obmera.medachat.http.service

data class PaymentResponse(
    val status: String,
    var paymentLink: String? = "",
    var type: String? = "",
    var merchantId: String? = "",
    var billReferenceNumber: String? = "",
    var message: String? = ""
)
