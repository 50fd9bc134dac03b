/*
 * Immutable UI state for code validation: a loading flag, a countdown value, any error, and the
 * server's validation response.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.http.service.bean.ValidateCodeResponse

data class ValidationViewState(val isLoading: Boolean,
                               val countDown: Long,
                               val throwable: Throwable?,
                               val response: ValidateCodeResponse?){
    companion object {
        fun initial(): ValidationViewState {
            // Starting state: not loading, countDown at -1, and no error or response yet.
            return ValidationViewState(false, -1L, null, null)
        }
    }
}
