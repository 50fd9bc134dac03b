/*
 * Holds a state number and a retry callback as a list item; its content id is the state as text,
 * and two items are equal only when they are the same object.
 */
package com.obmera.medachat.selfrecycler

class SelfegnaStateItem(val state: Int, private val retry: () -> Unit) : Selfegna {

    override var contentId = state.toString()
    
    override fun hashCode(): Int {
        var result = state
        result = 31 * result + retry.hashCode()
        result = 31 * result + contentId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
