/*
 * buildRound gives a ShapeDrawable whose paint fills the oval with the given colour; draw then
 * adds the text in white, centred, with an intrinsic size of 96 px.
 */
package com.obmera.medachat.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A filled circle with centred text (an avatar of initials).
 */
class TextDrawable private constructor(private val text: String, color: Int) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
        intrinsicWidth = SIZE
        intrinsicHeight = SIZE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        // The text size is half the bounds' height. Subtracting half of descent plus ascent
        // centres the glyphs vertically: ascent is negative, so the baseline moves down.
        textPaint.textSize = r.height() / 2f
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    class Builder {
        fun buildRound(text: String, color: Int) = TextDrawable(text, color)
    }

    companion object {
        private const val SIZE = 96

        fun builder() = Builder()
    }
}
