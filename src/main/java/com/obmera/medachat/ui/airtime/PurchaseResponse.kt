/*
 * Response holder: an omitted status becomes "success", an omitted type "00", and the others null.
 */
package com.obmera.medachat.ui.airtime

data class PurchaseResponse(
    val status: String? = "success",
    val type: String? = "00",
    val message: String? = null,
    val referenceNumber: String? = null,
    val paymentLink: String? = null
)
