/*
 * Gson model of the balance reply that maps capitalized JSON keys; the amount stays a string, next
 * to a nested code-and-message error.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class BalanceResponse(
    @SerializedName("Status")
    val status: String,
    @SerializedName("AvailableBalance")
    val availableBalance: String,
    @SerializedName("CurrencyCode")
    val currencyCode: String,
    @SerializedName("error")
    val error: Error
)
