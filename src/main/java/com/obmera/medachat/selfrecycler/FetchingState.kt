/*
 * Immutable paged load status: fixed loaded and loading instances, plus factories tagging a
 * failure or partial load with its LoadType.
 */
package com.obmera.medachat.selfrecycler

data class FetchingState private constructor(val status: Status, val type: LoadType? = null) {
    companion object {
        val LOADED = FetchingState(Status.SUCCESS)
        val LOADING = FetchingState(Status.RUNNING)

        fun error(type: LoadType?) = FetchingState(Status.FAILED_INITIAL, type)
        fun partialLoad(type: LoadType?) = FetchingState(Status.SUCCESS, type)
    }
}
