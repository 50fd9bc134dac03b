/*
 * Builds a ContentsViewModel from the two repositories for ContentsViewModel.instance, ignoring
 * modelClass and casting the result to the requested type.
 */
package com.obmera.medachat.ui.contents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.security.Keys
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class ContentsViewModelFactory (private val authRepo: AuthDataSourceRepository, private val keysRepo: Keys)  : ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ContentsViewModel(authRepo, keysRepo) as T
    }

}
