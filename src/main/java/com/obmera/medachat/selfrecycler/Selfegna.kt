package com.obmera.medachat.selfrecycler

import java.io.Serializable

/**
 * Base item of each sub-item(holder) items
 */
interface Selfegna : ViewType, Serializable {

    /**
     * Unique id of this item
     */
    var contentId: String

    /**
     * should re implement here to ensure your [contentId] is always right!
     */
    override fun equals(other: Any?): Boolean

}
