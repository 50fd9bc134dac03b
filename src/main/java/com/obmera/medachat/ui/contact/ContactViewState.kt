/*
 * Immutable snapshot of the contact screen; each new state is a copy of the latest, starting from
 * initial(), where nothing is loading, failed or loaded.
 */
package com.obmera.medachat.ui.contact

import com.obmera.medachat.http.service.bean.ContactListResponse

data class ContactViewState(val isLoading: Boolean, val throwable: Throwable?, val response: List<ContactListResponse>?) {

    companion object{
        fun initial(): ContactViewState {
            return ContactViewState(
                isLoading = false,
                throwable = null,
                response = null
            )
        }
    }


}
