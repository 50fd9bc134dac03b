package com.obmera.medachat.view.badge

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small count shown over a menu item.
 */
open class Badge(context: Context) : AppCompatTextView(context) {
    /** Takes the badge off the view it was bound to. */
    fun hide(animate: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
    }
}
