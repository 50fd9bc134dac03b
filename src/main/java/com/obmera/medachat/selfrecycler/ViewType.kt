/*
 * Supplies a view type number, which is 0 unless an implementer overrides it.
 */
package com.obmera.medachat.selfrecycler

interface ViewType {
    fun viewType(): Int {
        return 0
    }
}
