// Stand-in for the FancyShowCaseView library (not served by any registry): the members the app calls.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import me.toptas.fancyshowcase.listener.OnViewInflateListener

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }

/**
 * An overlay added to the activity's content view while it is shown: it dims the screen but for
 * a hole of [focusShape] around the focused view, and holds the custom layout.
 */
open class FancyShowCaseView(private val activity: Activity) : FrameLayout(activity) {
    private var focusView: View? = null
    private var focusShape = FocusShape.CIRCLE
    private var layoutId = 0
    private var inflateListener: OnViewInflateListener? = null
    internal var onHidden: (() -> Unit)? = null
    private val dim = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0xB0, 0, 0, 0) }

    init {
        setWillNotDraw(false)
        // Being clickable, the overlay takes every touch, but a touch never closes it. Here only
        // hide() takes it away, unlike the library, where a touch closes the showcase unless
        // closeOnTouch is turned off.
        isClickable = true
    }

    class Builder(private val activity: Activity) {
        private var focusView: View? = null
        private var focusShape = FocusShape.CIRCLE
        private var layoutId = 0
        private var listener: OnViewInflateListener? = null

        fun focusOn(view: View?) = apply { focusView = view }

        fun focusShape(shape: FocusShape) = apply { focusShape = shape }

        fun customView(layoutResource: Int, listener: OnViewInflateListener?) = apply { layoutId = layoutResource; this.listener = listener }

        fun build() = FancyShowCaseView(activity).also {
            it.focusView = focusView
            it.focusShape = focusShape
            it.layoutId = layoutId
            it.inflateListener = listener
        }
    }

    /**
     * The overlay appears at once here, with none of the reveal animation the library plays by
     * default.
     */
    open fun show() {
        if (parent != null) return
        if (layoutId != 0 && childCount == 0) {
            val custom = LayoutInflater.from(activity).inflate(layoutId, this, false)
            addView(custom)
            inflateListener?.onViewInflated(custom)
        }
        (activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(this, LayoutParams(-1, -1))
    }

    open fun hide() {
        val p = parent as? ViewGroup ?: return
        p.removeView(this)
        onHidden?.invoke()
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        focusView?.takeIf { it.isShown }?.let { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            val me = IntArray(2).also { getLocationInWindow(it) }
            val r = RectF((at[0] - me[0]).toFloat(), (at[1] - me[1]).toFloat(), 0f, 0f)
            r.right = r.left + v.width
            r.bottom = r.top + v.height
            if (focusShape == FocusShape.CIRCLE) {
                path.addCircle(r.centerX(), r.centerY(), Math.hypot(r.width() / 2.0, r.height() / 2.0).toFloat(), Path.Direction.CW)
            } else {
                path.addRoundRect(r, 16f, 16f, Path.Direction.CW)
            }
        }
        path.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(path, dim)
    }
}

/** Shows its showcases one after another: each one hidden brings the next. */
class FancyShowCaseQueue {
    private val queue = ArrayDeque<FancyShowCaseView>()
    var current: FancyShowCaseView? = null
        private set
    var completeListener: me.toptas.fancyshowcase.listener.OnCompleteListener? = null

    fun add(showCaseView: FancyShowCaseView) = apply { queue.addLast(showCaseView) }

    fun show() {
        val next = queue.removeFirstOrNull()
        current = next
        if (next == null) {
            completeListener?.onComplete()
            return
        }
        next.onHidden = { next.onHidden = null; show() }
        next.show()
    }

    /** Drops the showcases not shown yet; hideCurrent also takes away the one on screen. */
    fun cancel(hideCurrent: Boolean) {
        queue.clear()
        if (hideCurrent) current?.let { it.onHidden = null; it.hide() }
        current = null
    }
}
