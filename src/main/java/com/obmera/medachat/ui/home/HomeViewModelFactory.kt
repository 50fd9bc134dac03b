/*
 * Creates HomeViewModel with the two given repositories, building one for whatever class is
 * requested and casting it to that type.
 */
package com.obmera.medachat.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class HomeViewModelFactory(
    private val repo: HomeDataSourceRepository,
    private val authRepo: AuthDataSourceRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return HomeViewModel(
            repo, authRepo
        ) as T
    }
}
