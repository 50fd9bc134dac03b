/*
 * Holds loading, error and response state. `initial()` infers T as Nothing?, so it fits any
 * nullable response type.
 */
package com.obmera.medachat.ui.auth

data class GenericViewState<out T>(
    val isLoading: Boolean,
    val throwable: Throwable?,
    val response: T
) {
    companion object {
        fun initial() = GenericViewState(false, null, null)
    }
}
