/*
 * Each setter stores a value and returns the builder for chaining, and build makes the picker and
 * dialog from the stored values. context must be set before build, or the lateinit read throws.
 */
package com.obmera.medachat.utils.view.picker.gregorian

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.annotation.StyleRes
import java.util.Calendar
import java.util.GregorianCalendar

/** Builds a [GregorianDatePickerDialog]; months are 0-based, as in [Calendar]. */
class GregorianDatePickerDialogBuilder {
    private lateinit var context: Context
    private var callback: GregorianDatePickerDialog.OnDateSetListener? = null
    /**
     * The default date is now, and the default bounds run from 1 January 1900 to 31 December 2100.
     */
    private var date: Calendar = Calendar.getInstance()
    private var min: Calendar = GregorianCalendar(1900, 0, 1)
    private var max: Calendar = GregorianCalendar(2100, 11, 31)
    /**
     * 0 means no theme: build then uses the context as it is, and otherwise wraps it in the given
     * style.
     */
    private var theme = 0

    fun context(context: Context) = apply { this.context = context }
    fun callback(callback: GregorianDatePickerDialog.OnDateSetListener) = apply { this.callback = callback }
    fun defaultDate(year: Int, month: Int, day: Int) = apply { date = GregorianCalendar(year, month, day) }
    fun minDate(year: Int, month: Int, day: Int) = apply { min = GregorianCalendar(year, month, day) }
    fun maxDate(year: Int, month: Int, day: Int) = apply { max = GregorianCalendar(year, month, day) }
    fun spinnerTheme(@StyleRes theme: Int) = apply { this.theme = theme }

    /**
     * The picker gets no change listener, so only the dialog's OK reports a date.
     */
    fun build() = GregorianDatePickerDialog(
        GregorianDatePicker(if (theme == 0) context else ContextThemeWrapper(context, theme), min, max, date, null),
        callback
    )
}
