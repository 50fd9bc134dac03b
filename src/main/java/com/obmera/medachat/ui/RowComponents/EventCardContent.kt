/*
 * Large-card content for an event, adding date, name and properties to the base's color and
 * padding.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class EventCardContent(
    override var backgroundColor: String?,
    override var padding: Float?,
    var eventDate: Number?,
    var eventName: String?,
    var properties: List<Property>?
) : LargeCardContentBase(),
    Serializable {
}
