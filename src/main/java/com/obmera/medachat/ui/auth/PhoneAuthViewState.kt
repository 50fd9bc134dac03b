/*
 * Holds the phone-auth screen's state. `initial()` means not loading, with no error and no
 * response yet.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.http.service.bean.PhoneAuthResponse

data class PhoneAuthViewState(
    val isLoading: Boolean,
    val throwable: Throwable?,
    val response: PhoneAuthResponse?
) {
    companion object {
        fun initial() = PhoneAuthViewState(false, null, null)
    }
}
