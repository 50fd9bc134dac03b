package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ValidateCodeRequest(
    @SerializedName("authRequestId") val authRequestId: String,
    @SerializedName("code") val code: String,
    @SerializedName("metadata") val metadata: Metadata
)
