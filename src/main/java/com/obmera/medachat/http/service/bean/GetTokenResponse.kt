/*
 * Holds a token reply; with no @SerializedName, Gson expects the exact key bearerToken.
 */
package com.obmera.medachat.http.service.bean

data class GetTokenResponse (
    val bearerToken: String
)
