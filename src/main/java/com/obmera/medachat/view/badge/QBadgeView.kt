/*
 * Chained setters configure the badge, and bindTarget places it once. The text comes from the
 * number and mode at that moment, and the view is added to the parent's overlay and laid out by
 * hand over the target. Later number, gravity or mode changes show only after another bindTarget.
 */
package com.obmera.medachat.view.badge

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.obmera.medachat.utils.Screen

/**
 * A [Badge] drawn in the overlay of its target's parent, at the corner [setBadgeGravity] names.
 * Out of exact mode, a number above 99 shows as "99+".
 */
class QBadgeView(context: Context?) : Badge(context!!) {
    private var number = 0
    private var gravity = Gravity.END or Gravity.TOP
    private var exact = true

    init {
        setTextColor(Color.WHITE)
        textSize = 10f
        setPadding(Screen.dp(4), 0, Screen.dp(4), 0)
    }

    fun setBadgeNumber(number: Int) = apply { this.number = number }

    fun setBadgeGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setExactMode(exact: Boolean) = apply { this.exact = exact }

    fun setBadgeBackgroundColor(color: Int) = apply { setBackgroundColor(color) }

    fun bindTarget(target: View): Badge {
        text = if (!exact && number > 99) "99+" else number.toString()
        (target.parent as ViewGroup).overlay.add(this)
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // END resolves by layout direction. With the default END|TOP in left-to-right, a target
        // right edge of 200 and a badge width of 30, left is 170. Any other horizontal gravity
        // keeps the target's left edge.
        val left = if ((Gravity.getAbsoluteGravity(gravity, target.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) target.right - measuredWidth else target.left
        val top = if ((gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) target.bottom - measuredHeight else target.top
        layout(left, top, left + measuredWidth, top + measuredHeight)
        return this
    }
}
