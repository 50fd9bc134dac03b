/*
 * A test list item whose content id starts out as its id.
 */
package com.obmera.medachat.selfrecycler

data class TestSelfegna(val id: String, val greeting: String) : Selfegna {
    override var contentId = id
}
