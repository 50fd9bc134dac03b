/*
 * Open common base for view models, adding nothing to AutoDisposeViewModel.
 */
package com.obmera.medabase.base.viewmodel

open class BaseViewModel : AutoDisposeViewModel()
