/*
 * Gson maps a JSON object onto this immutable value; each annotation names the JSON key read into
 * the field, so the keys sub, iat and exp fill medaId, issuedAt and expiryDate.
 */
package com.obmera.medachat.persistence

import com.google.gson.annotations.SerializedName

/**
 * The preferred_username value must be numeric in the JSON, because its field is a Long.
 */
data class User(
    @SerializedName("sub") val medaId: Int,
    @SerializedName("iat") val issuedAt: Long,
    @SerializedName("exp") val expiryDate: Long,
    @SerializedName("email") val email: String,
    @SerializedName("given_name") val firstName: String,
    @SerializedName("family_name") val familyName: String,
    @SerializedName("preferred_username") val preferredUsername: Long,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("jid") val jid: String,
    @SerializedName("legacyId") val legacyId: Int
    )
