/*
 * Serializable redeemed flag together with a sold ticket that may be null.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class RedeemStatusResult(
    val redeemed: Boolean,
    val ticket: SpecificSoldTicket?,
): Serializable
