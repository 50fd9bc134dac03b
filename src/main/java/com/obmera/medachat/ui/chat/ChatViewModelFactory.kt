/*
 * Supplies ChatViewModel to ViewModelProviders, built with the two repositories given at
 * construction.
 */
package com.obmera.medachat.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.repository.MessagingRepository

class ChatViewModelFactory(private val repo: ChatDataSourceRepository, private val messagingRepository: MessagingRepository) :
    ViewModelProvider.Factory {


    /**
     * Builds a ChatViewModel whatever modelClass asks for, so the unchecked cast holds only when
     * ChatViewModel is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatViewModel(
            repo, messagingRepository
        ) as T
    }
}
