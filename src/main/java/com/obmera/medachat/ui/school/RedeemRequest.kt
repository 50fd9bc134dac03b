/*
 * Serializable request body pairing a redeemer with its verification code.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class RedeemRequest (
    val redeemer: String,
    val verificationCode: String,
    ): Serializable
