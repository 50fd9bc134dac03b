/*
 * Eases animation progress along 6x^2 - 8x^3 + 3x^4. This maps 0 to 0 and 1 to 1, with zero slope
 * at both ends.
 */
package com.obmera.medachat.utils.view

import android.view.animation.Interpolator

class MaterialInterpolator : Interpolator {

    companion object {
        val instance = MaterialInterpolator()
    }

    override fun getInterpolation(x: Float): Float {
        // 6x^2 - 8x^3 + 3x^4
        return (6 * Math.pow(x.toDouble(), 2.0) - 8 * Math.pow(x.toDouble(), 3.0) + 3 * Math.pow(x.toDouble(), 4.0)).toFloat()
    }
}
