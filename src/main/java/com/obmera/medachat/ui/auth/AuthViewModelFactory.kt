package com.obmera.medachat.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AuthViewModelFactory(private val repo: AuthDataSourceRepository) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so this factory is valid only for AuthViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AuthViewModel(repo) as T
    }
}
