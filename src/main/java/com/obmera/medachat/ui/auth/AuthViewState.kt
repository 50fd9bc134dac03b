/*
 * Immutable snapshot of login status and the user's info; initial() gives the logged-out state
 * with no user.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.persistence.UserInfo

data class AuthViewState(
    val isLoggedIn: Boolean,
    val userInfo: UserInfo?
) {
    companion object {
        fun initial(): AuthViewState {
            return AuthViewState(
                false, null
            )
        }
    }
}
