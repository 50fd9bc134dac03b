/*
 * Positional paging source that fetches the whole contact list from the remote source in one
 * request during the initial load. Each Either result is mapped to a Result and preceded by idle
 * and loading values. Only a Success reaches the paging callback, at position 0, and failures,
 * including stream errors turned into Result.failure, are only logged. The stream stops once
 * mAutoDisposeObserver emits.
 */
package com.obmera.medachat.ui.contact

import android.annotation.SuppressLint
import androidx.paging.PositionalDataSource
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.utils.Result
import io.reactivex.processors.AsyncProcessor
import timber.log.Timber

/**
 * Defaults to a fresh processor per instance, so the load can be ended from outside only when one
 * is passed in.
 */
class ContactListDataSource(private val contactDataSourceRepository: ContactRemoteDataSource,
                            private val mAutoDisposeObserver: AsyncProcessor<Unit> = AsyncProcessor.create()
) : PositionalDataSource<ContactListResponse>() {

    /**
     * The Disposable from subscribe is dropped, so ending the stream depends on takeUntil.
     */
    @SuppressLint("CheckResult")
    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<ContactListResponse>
    ) {

        // startWith prepends, so the later call comes out first: idle, then loading, then the
        // mapped result.
        contactDataSourceRepository.getContactList()
            .compose(globalHandleError())
            .map { a ->
                a.fold(
                    { Result.failure(it) },
                    { Result.success(it) }
                )
            }
            .takeUntil(mAutoDisposeObserver)
            .startWith(Result.loading())
            .startWith(Result.idle())
            .onErrorReturn { Result.failure(it) }
            .subscribe { result ->
                // If the request fails
                if (result is Result.Failure) {
                    Timber.d("Error ${result.error}")

                    // If the request succeeded
                } else if (result is Result.Success) {
                    // The full list is reported as the initial page starting at position 0, with
                    // no total count given.
                    callback.onResult(
                        result.data,
                        0
                    )
                }
            }

    }

    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<ContactListResponse>
    ) {
    }

}
