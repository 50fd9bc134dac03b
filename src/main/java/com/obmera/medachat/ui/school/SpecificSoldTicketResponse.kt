/*
 * Wraps one optional sold ticket in result, so callers must handle null.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class SpecificSoldTicketResponse(
    val result: SpecificSoldTicket?): Serializable
