/*
 * Request body carrying the phone number; as a Long it cannot keep leading zeros.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class PhoneAuthRequest(
    @field:SerializedName("phoneNumber")
    val phoneNumber: Long
)
