// Stand-in for htextview's ScaleTextView (not served by any registry): a text view that scales new text in.
package com.hanks.htextview.scale

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ScaleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /** Shows the text at once, growing from half size over 300 ms. */
    fun animateText(text: CharSequence) {
        setText(text)
        scaleX = 0.5f
        scaleY = 0.5f
        animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }
}
