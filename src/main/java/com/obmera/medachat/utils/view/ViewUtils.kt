package com.obmera.medachat.utils.view

import android.view.View

/**
 * Shows and hides views with a scale animation.
 */
object ViewUtils {
    private const val DURATION = 200L

    fun zoomInView(view: View?) {
        view ?: return
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    /**
     * The view ends GONE when [gone], else INVISIBLE.
     */
    fun zoomOutView(view: View?, gone: Boolean = false) {
        view ?: return
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION)
            .withEndAction { view.visibility = if (gone) View.GONE else View.INVISIBLE }.start()
    }
}
