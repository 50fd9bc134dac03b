/*
 * Request body posted by verifyPaymentSchool; both fields are optional and default to null.
 */
package com.obmera.medachat.ui.school

data class ActivateRequest(
    val referenceNumber: String? = null, val feeId: String? = null
)
