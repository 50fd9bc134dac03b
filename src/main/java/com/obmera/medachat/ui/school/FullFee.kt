/*
 * Holds one fee record as immutable values: money amounts as Double, numeric flags and status
 * codes as Int, and dates and times as String. @Parcelize generates the Parcelable code, and
 * Serializable also lets the same object pass through Java serialization.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * Every property is non-null and has no default, so callers must supply each value when
 * constructing a fee.
 */
@Parcelize
data class FullFee(
        val company: String,
        val components: List<Component>,
        val cost_center: String,
        val creation: String,
        val currency: String,
        val docstatus: Int,
        val doctype: String,
        val due_date: String,
        val grand_total: Double,
        val grand_total_in_words: String,
        val idx: Int,
        val include_payment: Int,
        val income_account: String,
        val modified: String,
        val modified_by: String,
        val name: String,
        val naming_series: String,
        val outstanding_amount: Double,
        val owner: String,
        val posting_date: String,
        val posting_time: String,
        val receivable_account: String,
        val send_payment_request: Int,
        val set_posting_time: Int,
        val student: String,
        val student_email: String,
        val student_name: String
) : Parcelable, Serializable
