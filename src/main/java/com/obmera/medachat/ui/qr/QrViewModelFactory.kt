/*
 * Creates a QrViewModel from the auth repository whatever modelClass is requested; T may be
 * nullable here.
 */
package com.obmera.medachat.ui.qr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

class QrViewModelFactory(private val authRepo: AuthDataSourceRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = QrViewModel(authRepo) as T
}
