/*
 * Immutable Shi screen state: loading flag, error and GameStat result.
 */
package com.obmera.medachat.ui.shi

data class ShiViewState(
        val isLoading: Boolean,
        val throwable: Throwable?,
        val response: GameStat?) {

    companion object {
        fun initial() = ShiViewState(false, null, null)
    }
}
