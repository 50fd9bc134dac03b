/*
 * Holds the registration screen's state: a loading flag, an error, the server response and the
 * saved user info. `initial()` is idle, with all of them null.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.http.service.bean.UserRegistrationResponse
import com.obmera.medachat.persistence.UserInfo

data class RegistrationViewState(
    val isLoading: Boolean,
    val throwable: Throwable?,
    val response: UserRegistrationResponse?,
    val userInfo: UserInfo?
) {
    companion object {
        fun initial() = RegistrationViewState(false, null, null, null)
    }
}
