/*
 * Joins a remote contacts service with a local store: remote fetches are written through to the
 * local database, and paged reads come from the local side. getContacts() passes the remote stream
 * on unchanged, but on each successful emission it marks the contacts info as loaded and replaces
 * every stored contact with the new list, while failures pass through untouched. getContactList
 * instead runs the stream through globalHandleError and maps each result to the outcome of its
 * fold, so callers receive no contact data from it.
 */
package com.obmera.medachat.ui.contact

import androidx.paging.DataSource
import arrow.core.Either
import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.ContactDeleteResponse
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.persistence.ContactsInfo
import io.reactivex.Flowable

class ContactDataSourceRepository(
    remoteDataSource: ContactRemoteDataSource,
    localDataSource: ContactLocalDataSource
) :
    BaseRepositoryBoth<ContactRemoteDataSource, ContactLocalDataSource>(
        remoteDataSource,
        localDataSource
    ) {

    fun deleteContacts(phoneNumbers: List<String>): Flowable<Either<Errors, ContactDeleteResponse>> {
        return remoteDataSource.deleteContacts(phoneNumbers)
    }


    // This is request to watching and fetching data
    fun getContacts(): Flowable<Either<Errors, List<ContactListResponse>>> {
        return this.remoteDataSource.getContactList()
            .doOnNext {
                when (it) {
                    is Either.Left -> {
                    }
                    is Either.Right -> {
                        val data = it.b
                        // Set before the write finishes, since the clear-and-insert runs on the io
                        // scheduler and its subscribe returns at once.
                        localDataSource.getContactsInfo().loadedAtLeastOnce = true
                        // The write is not joined to this stream, so downstream may see the
                        // emission before the table has been replaced.
                        localDataSource.clearOldAndInsertNewData(data).subscribe()
                    }
                }
            }
    }


    fun getContactListDB(): DataSource.Factory<Int, ContactListResponse> {
        return localDataSource.getContacts()
    }

    fun getContactsInfo(): ContactsInfo {
        return localDataSource.getContactsInfo()
    }

    fun getContactListDataSourceFactory(): ContactListDataSourceFactory {
        return this.localDataSource.getContactListDataSourceFactory()
    }

    fun getContactList(): Flowable<Any> {
        return this.remoteDataSource.getContactList()
            .compose(globalHandleError())
            .map { a ->
                a.fold(
                    {
                        // On the left side the error's stack trace is printed and nothing is
                        // stored.
                        it.printStackTrace()
                    }, {
                        localDataSource.clearOldAndInsertNewData(it).subscribe()
                    }
                )
            }

    }

    /**
     * Filtering happens in the local store, which wraps query in asterisks.
     */
    fun getContacts(query: String): DataSource.Factory<Int, ContactListResponse> {
        return this.localDataSource.getContacts(query)
    }

}
