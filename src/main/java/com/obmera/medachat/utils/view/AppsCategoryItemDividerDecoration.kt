/*
 * Draws list dividers below RecyclerView items according to the adapter's view type.
 * getItemOffsets reserves the divider's height under each item, and onDraw paints the theme's
 * listDivider drawable into that space. View type 1 gets neither space nor a divider, and no
 * divider is drawn under an item that sits right before a type 1 item. Type 2 items are moved up
 * by Screen.dp(-16) and get an inset divider.
 */
package com.obmera.medachat.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obmera.medachat.utils.Screen

class AppsCategoryItemDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = null

    init {
        val styledAttributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val childPosition = parent.getChildAdapterPosition(view)
        // Views without an adapter position, such as ones being removed, keep the rect left by
        // super.
        if (RecyclerView.NO_POSITION >= childPosition) return
        val layoutType = parent.adapter!!.getItemViewType(childPosition)
        if (2 == layoutType) {
            outRect.top = Screen.dp(-16)
        }
        // view type 1 is a category separator and gets no divider
        if (1 == layoutType) {
            outRect.setEmpty()
        } else {
            outRect.bottom = divider!!.intrinsicHeight;
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val left: Int
        val right: Int

        // With clipToPadding set, dividers stay inside the padded area. Otherwise they span the
        // full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right,
                    parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }
        if (parent.childCount > 0) {
            for (childIndex in 0 until parent.childCount) {
                var lLeft = left
                var lRight = right
                val child = parent.getChildAt(childIndex)
                val childPosition = parent.getChildAdapterPosition(child)
                val layoutType = parent.adapter!!.getItemViewType(childPosition)
                if (1 == layoutType) {
                    continue
                }
                if (2 == layoutType) {
                    // For type 2, the left edge is the Screen.dp(16) value on its own rather than
                    // an offset from the padding. The right edge is pulled in from right.
                    lLeft = Screen.dp(16)
                    lRight -= Screen.dp(16)
                }
                if (childPosition + 1 < parent.adapter!!.itemCount) {
                    val nextLayoutType = parent.adapter!!.getItemViewType(childPosition + 1)
                    if (1 == nextLayoutType) {
                        continue
                    }
                }
                val top = child.bottom
                val bottom = top + divider!!.intrinsicHeight;
                divider!!.setBounds(lLeft, top, lRight, bottom)
                divider!!.draw(canvas)
            }
        }
        // Restores the clip set above so that later drawing on the canvas is not limited by it.
        canvas.restore()
    }

}
