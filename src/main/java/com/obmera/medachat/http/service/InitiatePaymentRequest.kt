/*
 * Request body naming the item to pay for and the paying customer.
 */
package com.obmera.medachat.http.service

data class InitiatePaymentRequest(
    var itemCode: String,
    var customerName: String,
    var phoneNumber: String
)
