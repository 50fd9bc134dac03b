/*
 * Code check answer: a bearer token and whether the user is new.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ValidateCodeResponse(
    @SerializedName("bearerToken")
    val bearerToken: String,
    @SerializedName("isNewUser")
    val isNewUser: Boolean
)
