/*
 * Reply to a phone auth request, giving a request id and a numeric expiry.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class PhoneAuthResponse(
    @SerializedName("authRequestId") val authRequestId: String,
    @SerializedName("expiryDateTime") val expiryDateTime: Long
)
