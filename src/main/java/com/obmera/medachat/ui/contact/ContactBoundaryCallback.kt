/*
 * Paging boundary callback for contact lists that only logs, through Timber, when a load comes
 * back empty and when its first or last item is reached.
 */
package com.obmera.medachat.ui.contact

import androidx.paging.PagingRequestHelper
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.selfrecycler.SelfBoundaryCallback
import timber.log.Timber

class ContactBoundaryCallback : SelfBoundaryCallback<ContactListResponse>() {
    /**
     * Nothing is fetched here; the empty case is only logged.
     */
    override fun onZeroSelfegnaLoaded() {
        Timber.d("Zero item loaded")
    }

    override fun onFirstSelfegnaLoaded(
        itemAtEnd: ContactListResponse,
        pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback
    ) {
        // Logs the name of the item handed in, even though the parameter is named itemAtEnd in
        // this first-item hook.
        Timber.d("Item at first loaded ${itemAtEnd.name}")
    }

    override fun onLastSelfegnaLoaded(
        itemAtEnd: ContactListResponse,
        pagingRequestHelperRequestCallback: PagingRequestHelper.Request.Callback
    ) {
        Timber.d("Item at last loaded ${itemAtEnd.name}")

    }


}
