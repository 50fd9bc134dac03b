/*
 * Builds PayViewModel instances for a ViewModelProvider from the pay, auth, airtime and school
 * data sources it holds.
 */
package com.obmera.medachat.ui.birr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmera.medachat.ui.airtime.AirtimeDataSource
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.school.SchoolDataSource

/**
 * Factory to construct a view model
 */
class PayViewModelFactory(private val repo: PayDataSourceRepository,
                          private val authRepo: AuthDataSourceRepository,
                          private val airtimeDataSource: AirtimeDataSource,
                          private val schoolDataSource: SchoolDataSource) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Every requested modelClass receives a PayViewModel, so the unchecked cast to T holds
        // only when PayViewModel or a supertype is requested.
        return PayViewModel(repo, authRepo, airtimeDataSource, schoolDataSource) as T
    }
}
