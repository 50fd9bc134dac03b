package com.obmera.medachat.utils

import android.content.res.Resources
import kotlin.math.roundToInt

<<<<<<< HEAD
/** Sizes on this device's screen. */
object Screen {
    /** dp to pixels at the screen's density. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
=======
/**
 * Sizes of the device screen.
 */
object Screen {
    /** Pixels for [dp] density-independent pixels. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** Screen width in pixels. */
    val width: Int get() = Resources.getSystem().displayMetrics.widthPixels
>>>>>>> start
}
