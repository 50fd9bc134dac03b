/*
 * Gson model of the device-token reply, which holds only a message string.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class DeviceTokenResponse(
    @SerializedName("message")
    val message: String
)
