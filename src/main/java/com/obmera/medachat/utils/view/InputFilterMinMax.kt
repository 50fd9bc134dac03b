package com.obmera.medachat.utils.view

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit whose resulting text is not a number from [min] to [max].
 */
class InputFilterMinMax(min: String, max: String) : InputFilter {
    private val min = min.toDouble()
    private val max = max.toDouble()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        val value = result.toDoubleOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
