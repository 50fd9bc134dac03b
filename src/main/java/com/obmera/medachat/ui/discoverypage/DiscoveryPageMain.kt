/*
 * Collapses and expands the menuc ScrollView with height animations whenever the discoveryNavHost
 * controller changes destination. The listener is attached in onResume and detached in onPause, so
 * it runs only while the fragment is resumed. Both animations share bottomNavigationDown, so each
 * does nothing unless the menu is in the opposite state.
 */
package com.obmera.medachat.ui.discoverypage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ScrollView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import org.kodein.di.Kodein

class DiscoveryPageMain: BaseFragment() {

    /**
     * Adds no bindings of its own: it exposes the parent container, and bindings here may not
     * silently override the parent's.
     */
    override val kodein: Kodein = Kodein.lazy(allowSilentOverride = false) {
        extend(parentKodein)
    }

    override val layoutId = R.layout.discoverypagemain

    init {
        // Keeps the same fragment object across configuration changes, so bottomNavigationDown
        // survives them.
        retainInstance = true
    }

    var bottomNavigationDown = true
    // Shows the menu only while the discovery page is the current destination
    var listener = NavController.OnDestinationChangedListener { controller, destination, arguments ->
        if (destination.id == R.id.discoveryPage) {
            expand(activity!!.findViewById<ScrollView>(R.id.menuc))
        } else {
            hide(activity!!.findViewById<ScrollView>(R.id.menuc))
        }
    }

    private fun hide(view: View) {
        if (!bottomNavigationDown) {
            // Shrinks from the current height to 0 over 500 ms, writing each frame's value into
            // layoutParams and laying out again from the root.
            val animator: ValueAnimator = ValueAnimator.ofInt(view.height, 0)
            animator.duration = 500
            animator.addUpdateListener {
                val value = animator.animatedValue as Int
                val layoutParams = view.layoutParams
                layoutParams.height = value
                view.layoutParams = layoutParams
                view.rootView.requestLayout()
            }
            animator.start()
            bottomNavigationDown = true
        }
    }

    fun expand(view: View) {
        if (bottomNavigationDown) {
            view.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val targetHeight = view.measuredHeight
            val animator = ValueAnimator.ofInt(view.measuredHeight, targetHeight)
            animator.interpolator = AccelerateInterpolator()
            animator.duration = 500
            animator.addUpdateListener {
                val layoutParams = view.layoutParams
                // Height follows the interpolated fraction, so growth starts slowly: a 400 px
                // target at fraction 0.25 gives 100 px.
                layoutParams.height = (targetHeight * animator.animatedFraction).toInt()
                view.layoutParams = layoutParams
                view.rootView.requestLayout()
            }
            animator.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Returns to WRAP_CONTENT so the menu follows later content changes instead of
                    // staying at a fixed pixel height.
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    view.rootView.requestLayout()
                }
            })
            animator.start()
            bottomNavigationDown = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onPause() {
        super.onPause()
        Navigation.findNavController(activity!!, R.id.discoveryNavHost).removeOnDestinationChangedListener(listener)
    }
    override fun onResume() {
        super.onResume()
        val controller = Navigation.findNavController(activity!!, R.id.discoveryNavHost)
        // The controller also calls the listener at once for the current destination, so the menu
        // matches the page on return.
        controller.addOnDestinationChangedListener(listener)
    }
}
