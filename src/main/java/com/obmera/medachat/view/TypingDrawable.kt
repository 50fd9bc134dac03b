/*
 * Animates itself with no animator: each draw picks the lit dot from the uptime clock and
 * schedules another invalidate 300 ms later, so redrawing continues as long as the drawable is
 * drawn.
 */
package com.obmera.medachat.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Three dots that light up one after another while the peer is typing (the chat toolbar).
 */
class TypingDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF8A8A8A.toInt() }

    override fun draw(canvas: Canvas) {
        val r = bounds
        val step = r.width() / 3f
        // uptime divided by 300, mod 3, cycles 0, 1, 2: at 900 ms dot 0 is lit, at 1200 ms dot 1.
        val lit = (SystemClock.uptimeMillis() / STEP_MILLIS % 3).toInt()
        for (i in 0..2) {
            paint.alpha = if (i == lit) 255 else 90
            // Each dot is centred in its third of the width with a third of that as radius: 48 px
            // gives centres 8, 24 and 40 and a radius of about 5.3.
            canvas.drawCircle(r.left + step * (i + 0.5f), r.exactCenterY(), step / 3, paint)
        }
        scheduleSelf({ invalidateSelf() }, SystemClock.uptimeMillis() + STEP_MILLIS)
    }

    override fun getIntrinsicWidth() = 48
    override fun getIntrinsicHeight() = 16
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val STEP_MILLIS = 300L
    }
}
