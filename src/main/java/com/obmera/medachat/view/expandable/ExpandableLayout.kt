package com.obmera.medachat.view.expandable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A section that shows its children when expanded and hides them when collapsed (it starts
 * collapsed), telling a listener each change.
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    object State {
        const val COLLAPSED = 0
        const val EXPANDED = 3
    }

    fun interface OnExpansionUpdateListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }

    private var listener: OnExpansionUpdateListener? = null

    var isExpanded = false
        private set

    init {
        visibility = GONE
    }

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener) {
        this.listener = listener
    }

    fun toggle() {
        isExpanded = !isExpanded
        visibility = if (isExpanded) VISIBLE else GONE
        listener?.onExpansionUpdate(if (isExpanded) 1f else 0f, if (isExpanded) State.EXPANDED else State.COLLAPSED)
    }
}
