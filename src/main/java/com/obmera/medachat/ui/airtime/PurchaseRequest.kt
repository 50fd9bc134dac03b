/*
 * Request holder whose three fields all default to null and may be omitted.
 */
package com.obmera.medachat.ui.airtime

data class PurchaseRequest(
    val userName: String? = null,
    val redirectUrl: String? = null,
    val accountNumber: String? = null
)
