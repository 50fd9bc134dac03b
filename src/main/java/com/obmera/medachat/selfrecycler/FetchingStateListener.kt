/*
 * Receives each FetchingState that SelfAdapter forwards from its observed LiveData.
 */
package com.obmera.medachat.selfrecycler

interface FetchingStateListener {
    fun onFetchingStateChanged(fetchingState: FetchingState)
}
