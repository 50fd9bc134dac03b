package com.obmera.medachat.ui.school

import java.io.Serializable

/**
 * The events list; cached, so Serializable.
 */
data class EventsListResponse(val result: List<EventListResult>?) : Serializable
