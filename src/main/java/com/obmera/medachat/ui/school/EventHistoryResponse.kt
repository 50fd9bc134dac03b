/*
 * Wraps event history items in one Serializable value; result may be null.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class EventHistoryResponse(
    val result:List<EventHistoryItem>?
): Serializable
