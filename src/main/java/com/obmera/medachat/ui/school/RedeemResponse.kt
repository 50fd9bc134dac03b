/*
 * Serializable wrapper whose result may be null, so callers must null-check it.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class RedeemResponse (
    val result: RedeemResponseResult?,
): Serializable
