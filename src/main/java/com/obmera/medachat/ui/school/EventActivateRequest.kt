/*
 * Serializable request value carrying an optional reference number and ticket code, both
 * defaulting to null.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class EventActivateRequest(
    val referenceNumber: String? = null,
    val ticketCode: String? = null
) : Serializable
