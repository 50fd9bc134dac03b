/*
 * Immutable snapshot of a contact-delete request for the profile screen: whether it is loading,
 * the failure if any, and the server response.
 */
package com.obmera.medachat.ui.profile

import com.obmera.medachat.http.service.bean.ContactDeleteResponse

data class ContactDeleteViewState(
        val isLoading: Boolean,
        val throwable: Throwable?,
        val response: ContactDeleteResponse?
) {
    companion object {

        fun initial(): ContactDeleteViewState {
            return ContactDeleteViewState(isLoading = false, throwable = null, response = null)
        }
    }
}
