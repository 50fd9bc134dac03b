/*
 * Gson model of the code and message pair nested inside BalanceResponse.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
)
