/*
 * Event content card with background image, name, location, date and price list, plus an optional
 * action.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class EventCard(
    var action: actionData? = null,
    var backgroundImage: String?,
    var imageHeight: Float? = 30f,
    var date: Number? = 0,
    var eventName: String? = null,
    var location: String? = null,
    var prices: List<Number>
) : Content(),
    Serializable {
}
