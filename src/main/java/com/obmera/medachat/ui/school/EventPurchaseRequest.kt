/*
 * Bundles the buyer, account, integer amount, ticket type and event id for one purchase.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class EventPurchaseRequest(
    val userName: String,
    val accountNumber:String,
    val amount: Int,
    val ticketType: String,
    val eventId: String

):Serializable
