/*
 * Creates UpdaterViewModel with the update and auth repositories for ViewModelProviders;
 * modelClass is not checked, so every request yields an UpdaterViewModel.
 */
package com.obmera.medachat.ui.updater

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class UpdaterViewModelFactory(private val repo: UpdaterDataSourceRepository,
                              private val authRepo: AuthDataSourceRepository)
    : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return UpdaterViewModel(repo, authRepo) as T
    }
}
