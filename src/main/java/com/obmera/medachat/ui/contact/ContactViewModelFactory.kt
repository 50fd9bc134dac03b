/*
 * Supplies ViewModelProviders with a ContactViewModel built from the three dependencies passed in.
 * create ignores modelClass and casts the result to T, which is why unchecked casts are
 * suppressed.
 */
package com.obmera.medachat.ui.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.repository.MessagingRepository

@Suppress("UNCHECKED_CAST")
class ContactViewModelFactory(
    private val repo: ContactDataSourceRepository,
    private val contactListDataSourceFactory: ContactListDataSourceFactory,
    private val messagingRepository: MessagingRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ContactViewModel(
            repo,
            contactListDataSourceFactory,
            messagingRepository
        ) as T
    }
}
