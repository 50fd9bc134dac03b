/*
 * Callback through which a nested category list reports its item count.
 */
package com.obmera.medachat.ui.discover

interface CategorySizeListener {
    fun onSizeChanged(size: Int)
}
