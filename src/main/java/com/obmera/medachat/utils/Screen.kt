package com.obmera.medachat.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Sizes of the device screen.
 */
object Screen {
    /** Pixels for [dp] density-independent pixels. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** Pixels for [dp] density-independent pixels, unrounded. */
    fun dpF(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    /** Screen width in pixels. */
    val width: Int get() = Resources.getSystem().displayMetrics.widthPixels
}
