/*
 * Holds a purchase's reference number, ticket code and payment link as strings.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class EventPurchaseResponse(
    val referenceNumber: String,
    val ticketCode: String,
    val paymentLink: String
):Serializable
