// Stand-in for the FancyShowCaseView library (not served by any registry): the members the app calls.
package me.toptas.fancyshowcase

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * An overlay added to the activity's content view while it is shown.
 */
open class FancyShowCaseView(private val activity: Activity) : FrameLayout(activity) {

    open fun show() {
        if (parent == null) {
            (activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(this)
        }
    }

    open fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
