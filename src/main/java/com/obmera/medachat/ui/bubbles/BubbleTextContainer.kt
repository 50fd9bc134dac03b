/*
 * Sizes a chat bubble that holds a message TextView as its first child and a time view as its
 * second, so the time sits beside the last text line when there is room and below the text
 * otherwise. onMeasure measures both children against a width capped below the available size,
 * then picks the bubble's width and height from the text's line widths. setIncoming swaps in
 * wrap-content layout params with bottom gravity.
 */
package com.obmera.medachat.ui.bubbles

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.text.BidiFormatter

/**
 * Each constructor throws on a null context because of the non-null assertion, and turns off
 * padding clipping so children may draw into the background's padding.
 */
class BubbleTextContainer : FrameLayout {

    constructor(context: Context?) : super(context!!) {
        setClipToPadding(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setClipToPadding(false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!, attrs, defStyle
    ) {
        setClipToPadding(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paddings = Rect()
        if (background != null) background.getPadding(paddings)
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val smallMargin = size / 6.0
        // The cap leaves a sixth of the offered width plus the background padding unused; for
        // example, size 600 with 20 px padding on each side gives 600 - 20 - 20 - 100 = 460.
        val maxWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddings.left - paddings.right - smallMargin).toInt()
        // Fails with an exception unless child 0 is a TextView and child 1 exists.
        val tv = getChildAt(0) as TextView
        tv.measure(MeasureSpec.makeMeasureSpec(maxWidth, mode), heightMeasureSpec)
        val time = getChildAt(1)
        time.measure(MeasureSpec.makeMeasureSpec(maxWidth, mode), heightMeasureSpec)
        val layout = tv.layout
        var lineWidth = tv.measuredWidth
        val timeWidth = time.measuredWidth
        val messageString = tv.text.toString()
        val rtl = BidiFormatter.getInstance().isRtl(messageString)

        // Short left-to-right messages take the width of their widest line
        if (tv.layout.lineCount < 5 && !rtl) {
            lineWidth = 0
            for (i in 0 until layout.lineCount) lineWidth = lineWidth.coerceAtLeast(layout.getLineWidth(i).toInt())
        }

        // For right-to-left text the last line is treated as full width, which always pushes the
        // time below the text.
        var lastLineWidth = layout.getLineWidth(layout.lineCount - 1).toInt()
        if (rtl) lastLineWidth = lineWidth
        val width: Int
        val height: Int

        // The time goes beside the last line when it fits, otherwise below the text
        if (rtl) {
            width = lineWidth
            height = tv.measuredHeight + time.measuredHeight
        } else if (lastLineWidth + timeWidth < lineWidth) {
            width = lineWidth
            height = tv.measuredHeight
        } else if (lastLineWidth + timeWidth < maxWidth) {
            width = lastLineWidth + timeWidth
            height = tv.measuredHeight
        } else {
            width = lineWidth
            height = tv.measuredHeight + time.measuredHeight
        }

        // The background padding is added back so the children's content area matches the widths
        // computed above.
        setMeasuredDimension(width + paddings.left + paddings.right,
                    height + paddings.top + paddings.bottom)
    }


    fun setIncoming() {
        // The gravity is set after assignment on the same params object, so it still applies.
        var frameLayout = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams = frameLayout
        frameLayout.gravity = Gravity.BOTTOM
    }

}
