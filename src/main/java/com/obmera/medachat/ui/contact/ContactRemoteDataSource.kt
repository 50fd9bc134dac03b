/*
 * Fetches and deletes contacts through the contact sync service. Each call runs on the io
 * scheduler and wraps each success in Either.right, so callers get the same Either shape as other
 * data sources.
 */
package com.obmera.medachat.ui.contact

import arrow.core.Either
import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.bean.ContactDeleteRequest
import com.obmera.medachat.http.service.bean.ContactDeleteResponse
import com.obmera.medachat.http.service.bean.ContactListResponse
import io.reactivex.Flowable

class ContactRemoteDataSource(
    private val serviceManager: ServiceManager
) : IRemoteDataSource {
    /**
     * Only successes become Right; a failing request reaches subscribers as an Rx error, never as
     * Left.
     */
    fun getContactList(): Flowable<Either<Errors, List<ContactListResponse>>> =
        serviceManager.contactSyncService
                .getContacts()
                .subscribeOn(RxSchedulers.io)
                .map { Either.right(it) }


    fun deleteContacts(phoneNumbers: List<String>): Flowable<Either<Errors, ContactDeleteResponse>> =
            serviceManager.contactSyncService
                    .deleteContacts(ContactDeleteRequest(phoneNumbers))
                    .subscribeOn(RxSchedulers.io)
                    .map{ Either.right(it) }


}
