/*
 * Runs one sine cycle over the animation, shifted by offset radians and raised by 1, so the output
 * ranges from 0 to 2. The XML constructor leaves offset at 0.
 */
package com.obmera.medachat.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.CycleInterpolator

class OffsetCycleInterpolator : CycleInterpolator {

    private var offset: Float = 0.toFloat()

    constructor(offset: Float) : super(1f) {
        this.offset = offset
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getInterpolation(input: Float): Float {
        val result = Math.sin(2.0 * Math.PI * input + offset).toFloat() + 1f
        return result
    }
}
