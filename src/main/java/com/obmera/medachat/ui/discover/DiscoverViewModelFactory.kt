/*
 * Supplies ViewModelProvider with a DiscoverViewModel built from the two repositories; create
 * ignores modelClass and casts unchecked, so it suits only requests for DiscoverViewModel.
 */
package com.obmera.medachat.ui.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class DiscoverViewModelFactory(
        private val repo: DiscoverDataSourceRepository,
        private val authRepo: AuthDataSourceRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return DiscoverViewModel(repo, authRepo) as T
    }
}
