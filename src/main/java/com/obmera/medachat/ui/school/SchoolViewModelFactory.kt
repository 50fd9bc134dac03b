/*
 * Builds SchoolViewModel instances with the auth and key repositories for ViewModelProviders.
 */
package com.obmera.medachat.ui.school

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class SchoolViewModelFactory(
    private val authRepo: AuthDataSourceRepository,
    private val keysRepo: Keys
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a SchoolViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        (SchoolViewModel(
            authRepo,
            keysRepo
        ) as T)
}
