/*
 * Holds an item view plus the item and position bound to it.
 */
package com.obmera.medachat.selfrecycler

import android.view.View
import kotlinx.android.extensions.LayoutContainer

class SelfScope<T : Selfegna>(override val containerView: View) : LayoutContainer {
    lateinit var item : T
    var position : Int = -1
}
