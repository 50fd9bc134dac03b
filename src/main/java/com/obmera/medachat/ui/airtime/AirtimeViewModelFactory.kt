/*
 * Supplies ViewModelProviders with an AirtimeViewModel built from the given auth repository and
 * keys.
 */
package com.obmera.medachat.ui.airtime

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class AirtimeViewModelFactory(
    private val authRepo: AuthDataSourceRepository,
    private val keysRepo: Keys
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored: every requested class gets an AirtimeViewModel, cast to T without a
     * check.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return AirtimeViewModel(authRepo, keysRepo) as T
    }
}
