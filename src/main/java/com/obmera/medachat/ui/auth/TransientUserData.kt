package com.obmera.medachat.ui.auth

import com.obmera.medachat.http.service.bean.ValidateCodeResponse
import com.obmera.medachat.persistence.TransientUserStore

/**
 * Holds a user's transient data and whether it exists.
 */
data class TransientUserData(
    val exists: Boolean,
    val transientUserStore: TransientUserStore?
) {
    /**
     * Returns null when there is no store or the store has no registration bearer token. Otherwise
     * it pairs the token with the store's isNewUser flag.
     */
    fun toValidateCodeResponse(): ValidateCodeResponse? = transientUserStore?.let {
        it.registrationBearerToken?.let { bearerToken ->
            ValidateCodeResponse(bearerToken, it.isNewUser)
        }
    }
}
