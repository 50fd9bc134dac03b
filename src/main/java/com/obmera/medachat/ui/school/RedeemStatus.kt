/*
 * Serializable wrapper around a RedeemStatusResult that may be null.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class RedeemStatus (
    val result: RedeemStatusResult?,
): Serializable
