// Stand-in for the FancyShowCaseView library's listeners (not served by any registry).
package me.toptas.fancyshowcase.listener

import android.view.View

interface OnViewInflateListener {
    fun onViewInflated(view: View)
}

interface OnCompleteListener {
    fun onComplete()
}
