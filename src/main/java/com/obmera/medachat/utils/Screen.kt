package com.obmera.medachat.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/** Sizes on this device's screen. */
object Screen {
    /** dp to pixels at the screen's density. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
