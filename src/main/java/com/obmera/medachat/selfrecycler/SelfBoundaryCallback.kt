package com.obmera.medachat.selfrecycler

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.PagingRequestHelper
import androidx.paging.createStatusLiveData
import java.util.concurrent.Executors

abstract class SelfBoundaryCallback<S : Selfegna> : PagedList.BoundaryCallback<S>() {

    /**
     * Three worker threads. The helper tracks each request type on its own, so a front load and an
     * end load can run at the same time.
     */
    private val pagingRequestHelper =
        PagingRequestHelper(Executors.newFixedThreadPool(3))
    private val fetchingState: LiveData<FetchingState> = pagingRequestHelper.createStatusLiveData()

    override fun onZeroItemsLoaded() {
        super.onZeroItemsLoaded()
        // Runs directly, not through the request helper, so no callback is passed and nothing
        // tracks whether it is already running.
        onZeroSelfegnaLoaded()
    }

    override fun onItemAtEndLoaded(itemAtEnd: S) {
        super.onItemAtEndLoaded(itemAtEnd)
        // While an AFTER request is pending, further end signals are dropped. The subclass must
        // call recordSuccess or recordFailure on the callback to free the slot.
        pagingRequestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) {
            onLastSelfegnaLoaded(itemAtEnd, it)
        }
    }

    override fun onItemAtFrontLoaded(itemAtFront: S) {
        super.onItemAtFrontLoaded(itemAtFront)
        // Same guard as the end load, tracked separately under BEFORE.
        pagingRequestHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE) {
            onFirstSelfegnaLoaded(itemAtFront, it)
        }
    }

    /**
     * Manager holds the logic of fetching next data(page or chunk) of specific [S]
     *
     * Override to manage this task
     *
     * @note [SelfBoundaryCallback] should available for SelfAdapter
     */
    abstract fun onZeroSelfegnaLoaded()

    /**
     * Manager holds the logic of fetching next data(page or chunk)
     * after this [itemAtEnd] of specific [S]
     *
     * Override to manage this task
     * @note [SelfBoundaryCallback] should available for SelfAdapter
     */
    abstract fun onLastSelfegnaLoaded(
        itemAtEnd: S,
        pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback
    )

    /**
     * Manager holds the logic of fetching previous data(page or chunk)
     * before this [itemAtEnd] of specific [S]
     *
     * Override to manage this task
     * @note [SelfBoundaryCallback] should available for SelfAdapter
     */
    abstract fun onFirstSelfegnaLoaded(
        itemAtEnd: S,
        pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback
    )
}
