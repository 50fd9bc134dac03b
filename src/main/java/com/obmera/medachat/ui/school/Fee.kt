/*
 * Holds one fee record as an immutable value, with each field read-only, so changes are made by
 * building a new instance, for example with the generated copy. Equality, hashing and toString
 * cover every constructor field.
 */
package com.obmera.medachat.ui.school

/**
 * Fields typed Any? take a value of any type or null, so callers must check the runtime type
 * before use. The String, Int and Double fields are declared non-null.
 */
data class Fee(
    val _assign: Any?,
    val _comments: Any?,
    val _liked_by: Any?,
    val _user_tags: Any?,
    val academic_term: Any?,
    val academic_year: Any?,
    val amended_from: Any?,
    val company: String,
    val cost_center: String,
    val creation: String,
    val currency: String,
    val docstatus: Int,
    val due_date: String,
    val fee_schedule: Any?,
    val fee_structure: Any?,
    val grand_total: Double,
    val grand_total_in_words: String,
    val idx: Int,
    val include_payment: Int,
    val income_account: String,
    val letter_head: Any?,
    val modified: String,
    val modified_by: String,
    val name: String,
    val naming_series: String,
    val outstanding_amount: Double,
    val owner: String,
    val parent: Any?,
    val parentfield: Any?,
    val parenttype: Any?,
    val posting_date: String,
    val posting_time: String,
    val program: Any?,
    val program_enrollment: Any?,
    val receivable_account: String,
    val select_print_heading: Any?,
    val send_payment_request: Int,
    val set_posting_time: Int,
    val student: String,
    val student_batch: Any?,
    val student_category: Any?,
    val student_email: String,
    val student_name: String
)
