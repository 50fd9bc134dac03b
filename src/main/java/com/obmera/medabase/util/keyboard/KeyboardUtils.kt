/*
 * Each registered listener gets its own instance, stored in a companion map keyed by that
 * listener. The instance hooks the decor view's global layout callbacks and reports only changes
 * of the keyboard state. Adding the same listener again replaces its old instance, and removing it
 * unhooks the callback.
 */
package com.obmera.medabase.util.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells a listener when the soft keyboard shows or hides: the keyboard counts as shown while it
 * takes more than a quarter of the activity's root view from the visible window frame.
 */
class KeyboardUtils private constructor(
    activity: Activity,
    private val listener: SoftKeyboardToggleListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    private val root: View = activity.window.decorView
    /**
     * Declared after root because isKeyboardShown reads root. Starting from the state at
     * registration means only later changes are reported.
     */
    private var visible = isKeyboardShown()

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun isKeyboardShown(): Boolean {
        val r = Rect()
        root.getWindowVisibleDisplayFrame(r)
        // With a root 2000 px tall and a visible frame 1200 px tall, 800 exceeds 500, so the
        // keyboard counts as shown.
        return root.height - r.height() > root.height / 4
    }

    override fun onGlobalLayout() {
        val shown = isKeyboardShown()
        if (shown != visible) {
            visible = shown
            listener.onToggleSoftKeyboard(shown)
        }
    }

    companion object {
        private val listeners = HashMap<SoftKeyboardToggleListener, KeyboardUtils>()

        @JvmStatic
        fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
            // Removing first unhooks any earlier instance for this listener, so it never gets
            // duplicate callbacks.
            removeKeyboardToggleListener(listener)
            listeners[listener] = KeyboardUtils(activity, listener)
        }

        @JvmStatic
        fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
            listeners.remove(listener)?.let {
                it.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
    }
}
