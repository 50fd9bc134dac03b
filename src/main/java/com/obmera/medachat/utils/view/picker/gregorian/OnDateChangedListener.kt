package com.obmera.medachat.utils.view.picker.gregorian

/**
 * Receives the date a GregorianDatePicker shows after each change.
 */
interface OnDateChangedListener {

    /**
     * Called upon a date change.
     *
     * @param view This view.
     * @param year The selected year.
     * @param monthOfYear The selected month.
     * @param dayOfMonth The selected day of the month.
     */
    fun onDateChanged(view: GregorianDatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
}
