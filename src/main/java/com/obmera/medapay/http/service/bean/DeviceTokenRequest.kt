/*
 * Gson body for the device-token POST that links a Meda id and a phone number to a device token.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class DeviceTokenRequest(
    @SerializedName("medaId")
    val medaId: String,
    @SerializedName("phoneNumber")
    val phoneNumber: String,
    @SerializedName("deviceToken")
    val deviceToken: String
)
