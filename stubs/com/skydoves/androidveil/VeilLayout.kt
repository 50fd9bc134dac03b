// Stands in for VeilLayout of com.github.skydoves:androidveil (not served): a layout that covers
// its content with a plain placeholder while it loads. Only the members the app calls.
package com.skydoves.androidveil

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

class VeilLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun veil() {
        foreground = ColorDrawable(0xFFE0E0E0.toInt())
    }

    fun unVeil() {
        foreground = null
    }
}
