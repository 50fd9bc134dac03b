/*
 * Immutable UI state for the balance screen, holding a loading flag, any error, and the last
 * balance response.
 */
package com.obmera.medachat.ui.birr

import com.obmera.medapay.http.service.bean.BalanceResponse

data class BalanceViewState(val isLoading: Boolean,
                            val error: Throwable?,
                            val balance: BalanceResponse?){
    companion object {
        fun initial(): BalanceViewState {
            return BalanceViewState(false, null, null)
        }
    }
}
