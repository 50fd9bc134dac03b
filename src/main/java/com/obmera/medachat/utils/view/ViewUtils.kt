package com.obmera.medachat.utils.view

import android.view.View
import androidx.core.view.ViewCompat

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

    fun zoomInViews(vararg views: View?) = views.forEach { zoomInView(it) }

    fun zoomOutViews(vararg views: View?) = views.forEach { zoomOutView(it) }

    /** Sets the visibility, fading the view when [animate]. */
    private fun setVisibility(view: View?, visibility: Int, animate: Boolean) {
        view ?: return
        if (animate) {
            view.alpha = if (visibility == View.VISIBLE) 0f else 1f
            view.animate().alpha(1f - view.alpha).setDuration(DURATION).start()
        } else {
            view.animate().cancel()
            view.alpha = 1f
        }
        view.visibility = visibility
    }

    fun showView(view: View?, animate: Boolean = true) = setVisibility(view, View.VISIBLE, animate)

    fun hideView(view: View?, animate: Boolean = true) = setVisibility(view, View.INVISIBLE, animate)

    fun goneView(view: View?, animate: Boolean = true) = setVisibility(view, View.GONE, animate)

    fun showViews(vararg views: View?) = views.forEach { showView(it) }

    fun hideViews(vararg views: View?) = views.forEach { hideView(it) }

    fun goneViews(vararg views: View?) = views.forEach { goneView(it) }

    @JvmName("showThis") fun View?.showView(animate: Boolean = true) = showView(this, animate)

    @JvmName("goneThis") fun View?.goneView(animate: Boolean = true) = goneView(this, animate)

    @JvmName("goneThese") fun Array<out View?>.goneViews() = goneViews(*this)

    /**
     * The system inset below [view]'s window (e.g. the navigation bar); 0 when the window fills
     * the screen, with or without the status bar of [statusBarHeight], or [view] is not attached.
     */
    fun getViewInset(view: View?, statusBarHeight: Int): Int {
        if (view?.isAttachedToWindow != true) return 0
        val screen = view.resources.displayMetrics.heightPixels
        val height = view.rootView.height
        if (height == screen || height == screen - statusBarHeight) return 0
        return ViewCompat.getRootWindowInsets(view)?.stableInsetBottom ?: 0
    }
}
