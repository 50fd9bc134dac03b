/*
 * Serializable holder of an optional numeric error code and message, both nullable with defaults.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class RedeemResponseResult(
    val errorCode: Number? = 0,
    val message: String? = "",
): Serializable
