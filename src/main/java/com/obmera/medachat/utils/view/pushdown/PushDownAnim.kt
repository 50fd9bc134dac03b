/*
 * setPushDownAnimTo installs a touch listener that scales the view to 97% on press and back to
 * full size on release or cancel, each in 50 ms. It returns a wrapper through which a click
 * listener can be chained.
 */
package com.obmera.medachat.utils.view.pushdown

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Shrinks a view while it is pressed and restores it on release.
 */
class PushDownAnim private constructor(private val view: View) {

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }

    companion object {
        private const val SCALE = 0.97f

        @SuppressLint("ClickableViewAccessibility")
        fun setPushDownAnimTo(view: View): PushDownAnim {
            view.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(SCALE).scaleY(SCALE).setDuration(50).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(50).start()
                }
                // Returning false leaves the touch to the view, so its click listener still fires.
                false
            }
            return PushDownAnim(view)
        }
    }
}
