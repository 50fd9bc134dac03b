/*
 * Wraps a picker in an AlertDialog built at construction. OK reads year, month and day from the
 * picker at the moment of the tap, and Cancel only closes the dialog.
 */
package com.obmera.medachat.utils.view.picker.gregorian

import androidx.appcompat.app.AlertDialog

/** A dialog around a [GregorianDatePicker]; OK hands the shown date to the callback. */
class GregorianDatePickerDialog(picker: GregorianDatePicker, callback: OnDateSetListener?) {

    interface OnDateSetListener {
        /**
         * monthOfYear is 0-based, as the picker reports it.
         */
        fun onDateSet(datePicker: GregorianDatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val dialog = AlertDialog.Builder(picker.context)
        .setView(picker)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            callback?.onDateSet(picker, picker.year, picker.month, picker.dayOfMonth)
        }
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    fun show() = dialog.show()
}
