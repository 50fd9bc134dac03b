/*
 * Builds ShiViewModel instances for ViewModelProvider, giving each one the auth, discover and Shi
 * repositories held by this factory.
 */
package com.obmera.medachat.ui.shi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.discover.DiscoverDataSourceRepository

class ShiViewModelFactory(private val authRepo: AuthDataSourceRepository,
                          private val discoverRepo: DiscoverDataSourceRepository,
                          private val repo: ShiDataSourceRepository)
    : ViewModelProvider.Factory {

    /**
     * modelClass is never consulted, so every call returns a new ShiViewModel cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ShiViewModel(authRepo, discoverRepo, repo) as T
    }
}
