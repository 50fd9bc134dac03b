/*
 * Creates a DiscoveryPageViewModel from the auth repository whatever modelClass is requested, so
 * it fits only that view model.
 */
package com.obmera.medachat.ui.discoverypage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class DiscoveryPageViewModelFactory(private val authRepo: AuthDataSourceRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DiscoveryPageViewModel(authRepo) as T
    }
}
