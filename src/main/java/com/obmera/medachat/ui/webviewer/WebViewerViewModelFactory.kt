/*
 * Builds a WebViewerViewModel from the two repositories for ViewModelProvider, whatever class is
 * requested.
 */
package com.obmera.medachat.ui.webviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

@Suppress("UNCHECKED_CAST")
class WebViewerViewModelFactory(
    private val repo : WebViewerDataSourceRepository,
    private val authRepo: AuthDataSourceRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // A new instance is built on each call; the provider keeps it per owner.
        return WebViewerViewModel(repo, authRepo) as T
    }
}
