/*
 * Registration request body sent as JSON through Gson, with the field names fixed by
 * SerializedName.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

/**
 * metadata may be null; the default Gson then leaves that key out.
 */
data class UserRegistrationRequest(
    @SerializedName("firstName")
    val firstName: String,
    @SerializedName("lastName")
    val lastName: String,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("birthDate")
    val birthDate: String,
    @SerializedName("metadata")
    val metadata: String?
)
