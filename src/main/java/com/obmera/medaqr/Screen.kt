package com.obmera.medaqr

import android.content.Context
import android.util.TypedValue

object Screen {
    /** Pixels for [dp] density-independent pixels on this device's display. */
    fun dp(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
