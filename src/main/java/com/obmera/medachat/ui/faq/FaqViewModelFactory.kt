/*
 * Creates a FaqViewModel from the FAQ repository for any requested modelClass, which is never
 * checked.
 */
package com.obmera.medachat.ui.faq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FaqViewModelFactory(private val repo: FaqDataSourceRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FaqViewModel(repo) as T
    }
}
