/*
 * Snapshot of a code-resend request, holding a loading flag, any error and the phone auth
 * response; initial() is idle with neither.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.http.service.bean.PhoneAuthResponse

data class CodeResendViewState(
    val isLoading: Boolean,
    val throwable: Throwable?,
    val response: PhoneAuthResponse?
) {
    companion object {
        fun initial(): CodeResendViewState {
            return CodeResendViewState(
                false, null, null
            )
        }
    }
}
