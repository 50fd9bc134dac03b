package com.obmera.medachat.selfrecycler

/**
 * Base view type holding a [typeId]
 */
open class SelfViewType() {

    /**
     * Writable only inside this class. Starts at 0.
     */
    var typeId: Int = 0
        private set

}
