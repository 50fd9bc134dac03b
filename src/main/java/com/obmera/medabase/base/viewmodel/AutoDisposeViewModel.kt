package com.obmera.medabase.base.viewmodel

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * A ViewModel that is its own AutoDispose scope: streams bound to it end when it is cleared.
 */
open class AutoDisposeViewModel : ViewModel(), ScopeProvider {

    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        cleared.onComplete()
        super.onCleared()
    }
}
