package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

/**
 * The code sent by SMS for the OTP request [authRequestId].
 */
data class ValidateCodeRequest(
    @SerializedName("authRequestId")
    val authRequestId: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("metadata")
    val metadata: Metadata
)
