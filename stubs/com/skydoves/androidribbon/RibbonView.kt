// Stand-in for androidribbon's RibbonView (not served by any registry): a label drawn on a coloured band.
package com.skydoves.androidribbon

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class RibbonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        if (background == null) setBackgroundColor(Color.parseColor("#C62828"))
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
}
