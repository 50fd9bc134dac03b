/*
 * Scans a NumberPicker's direct children and returns the first EditText found, or null when there
 * is none.
 */
package com.obmera.medachat.utils.view.picker.gregorian

import android.widget.EditText
import android.widget.NumberPicker

class NumberPickers {
    companion object {
        fun findEditText(np: NumberPicker): EditText? {
            val npCount = np.childCount
            (0 until npCount).map { np.getChildAt(it) }.forEach {
                if (it is EditText) return it
            }
            return null
        }
    }
}
