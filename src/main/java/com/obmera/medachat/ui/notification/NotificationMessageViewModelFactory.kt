/*
 * Passes the two repositories into NotificationMessageViewModel whenever ViewModelProviders needs
 * a new instance.
 */
package com.obmera.medachat.ui.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmera.medachat.ui.setting.SettingDataSourceRepository

class NotificationMessageViewModelFactory(private val repo: NotificationMessageDataSourceRepository, private val settingsRepo: SettingDataSourceRepository): ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Returns this view model type whatever modelClass is requested.
        return NotificationMessageViewModel(
            repo,
            settingsRepo
        ) as T
    }
}
