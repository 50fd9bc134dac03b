/*
 * Three NumberPickers for year, month and day feed one private Calendar. Any spinner change calls
 * set with all three values. set rebuilds the date, clamps it, writes the result back to the
 * spinners and notifies the listener. The constructor also runs set, so the listener hears the
 * starting date too.
 */
package com.obmera.medachat.utils.view.picker.gregorian

import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Year, month (0-based) and day spinners kept between a lowest and a highest date; every change
 * is reported to the listener.
 */
class GregorianDatePicker(
    context: Context,
    private val min: Calendar,
    private val max: Calendar,
    date: Calendar,
    private val listener: OnDateChangedListener?
) : LinearLayout(context) {

    private val pickers = List(3) { NumberPicker(context) }
    /**
     * Cloned so that spinner changes never alter the caller's Calendar.
     */
    private val date = date.clone() as Calendar

    val year get() = date.get(Calendar.YEAR)
    val month get() = date.get(Calendar.MONTH)
    val dayOfMonth get() = date.get(Calendar.DAY_OF_MONTH)

    init {
        pickers[0].apply { minValue = min.get(Calendar.YEAR); maxValue = max.get(Calendar.YEAR) }
        pickers[1].apply { minValue = 0; maxValue = 11; displayedValues = DateFormatSymbols().shortMonths.copyOf(12) }
        pickers[2].minValue = 1
        pickers.forEach { p ->
            addView(p)
            p.setOnValueChangedListener { _, _, _ -> set(pickers[0].value, pickers[1].value, pickers[2].value) }
        }
        set(year, month, dayOfMonth)
    }

    private fun set(y: Int, m: Int, d: Int) {
        date.clear()
        date.set(y, m, 1)
        // The day is capped at the month's length first: day 31 with February in 2023 becomes 28
        // February.
        date.set(Calendar.DAY_OF_MONTH, minOf(d, date.getActualMaximum(Calendar.DAY_OF_MONTH)))
        // Then the whole date is clamped to min and max, so the spinners snap back to the bound's
        // year, month and day.
        if (date.before(min)) date.timeInMillis = min.timeInMillis
        if (date.after(max)) date.timeInMillis = max.timeInMillis
        pickers[0].value = year
        pickers[1].value = month
        // The day range is set before the day value, so the spinner accepts only days of the
        // current month.
        pickers[2].maxValue = date.getActualMaximum(Calendar.DAY_OF_MONTH)
        pickers[2].value = dayOfMonth
        listener?.onDateChanged(this, year, month, dayOfMonth)
    }
}
