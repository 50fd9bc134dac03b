/*
 * Registration answer: a bearer token, read by Gson.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class UserRegistrationResponse(
    @SerializedName("bearerToken")
    val bearerToken: String
)
