/*
 * Builds ProfileViewModel from the two repositories for ViewModelProviders; create ignores the
 * requested class and casts its result, so it fits only requests for ProfileViewModel.
 */
package com.obmera.medachat.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.contact.ContactDataSourceRepository

class ProfileViewModelFactory(
    private val repo: ProfileDataSourceRepository,
    private val contactRepo: ContactDataSourceRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ProfileViewModel(repo,contactRepo) as T
    }

}
