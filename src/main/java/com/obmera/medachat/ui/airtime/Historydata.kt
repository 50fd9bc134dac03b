/*
 * Immutable record pairing a phone number and pin with an amount and Long date.
 */
package com.obmera.medachat.ui.airtime

data class Historydata(
    val phoneNumber: String,
    val pin: String,
    val amount: Number,
    val date: Long
)
