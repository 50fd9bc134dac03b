/*
 * Holds one ticket history record as plain values. The snake_case and underscore-prefixed property
 * names are kept as written, and dates stay unparsed strings.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

/**
 * No property has a default, so every argument must be given. Only the Any? and String? properties
 * accept null. As a data class, equality and copy() cover all thirty properties.
 */
data class EventHistoryItem(
    val _assign: Any?,
    val _comments: Any?,
    val _liked_by: Any?,
    val _user_tags: Any?,
    val creation: String,
    val docstatus: Int,
    val hidden_ticket_name: String,
    val idx: Int,
    val modified: String,
    val modified_by: String,
    val name: String,
    val owner: String,
    val parent: Any?,
    val parentfield: Any?,
    val parenttype: Any?,
    val payment_method: String?,
    val reference_number: String?,
    val status: String,
    val ticket_amount: Int,
    val ticket_code: String,
    val ticket_name: String,
    val ticket_name_title: Any?,
    val ticket_owner: String,
    val ticket_owner_mobile: String,
    val ticket_purchased_date: String,
    val ticket_redeemer: Any?,
    val ticket_redeemer_name: Any?,
    val ticket_type: String,
    val ticket_type_name: String,
    val ticket_verification_codes: Any?
) : Serializable
