/*
 * Builds a SettingViewModel from the two repositories, whatever class is requested, and casts it
 * unchecked to T for ViewModelProviders.
 */
package com.obmera.medachat.ui.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class SettingViewModelFactory(private val repo: SettingDataSourceRepository, private val authRepo: AuthDataSourceRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingViewModel(repo, authRepo) as T
    }
}
