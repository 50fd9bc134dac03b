/*
 * Payment details for one item; only the expiry date and image may be null.
 */
package com.obmera.medachat.http.service

data class ItemData(
    val paymentCategory: String,
    var paymentName: String,
    var paymentOrg: String,
    var paymentDescription: String,
    var paymentAmount: Number,
    var startDate: Number,
    var expiryDate: Number?,
    var itemCode: String,
    var itemImage: String?,
)
