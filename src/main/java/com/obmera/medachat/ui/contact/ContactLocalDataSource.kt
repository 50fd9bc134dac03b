/*
 * Local contacts store over MedaDB's contacts DAO that also holds the contacts info and list data
 * source factory supplied at construction. clearOldAndInsertNewData replaces all stored contacts
 * inside one transaction and runs on the io scheduler once subscribed. The read methods return DAO
 * paging factories, one of them filtered by a query.
 */
package com.obmera.medachat.ui.contact

import androidx.paging.DataSource
import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.persistence.ContactsInfo
import io.reactivex.Completable

class ContactLocalDataSource(
    private val contactListDataSourceFactory: ContactListDataSourceFactory,
    private val contactsInfo: ContactsInfo,
    private val db: MedaDB
) : ILocalDataSource {

    fun clearOldAndInsertNewData(contacts: List<ContactListResponse>): Completable {
        return Completable.fromAction {
            // Delete and insert share one transaction, so an insert failure rolls the delete back
            // and readers never see the table emptied between the two steps.
            db.runInTransaction {
                db.contactsDao().deleteAllRepos()

                // Stored copies take rowid from userId and contentId from jId, and userProfile is
                // copied across unchanged.
                saveContacts(contacts.map { contactListResponse: ContactListResponse ->
                    contactListResponse.copy(
                        rowid = contactListResponse.userId.toLong(),
                        contentId = contactListResponse.jId,
                        userProfile = contactListResponse.userProfile
                    )
                }).doOnError {
                    // After printing, blockingAwait rethrows the error, which makes
                    // runInTransaction roll back and the returned Completable fail.
                    it.printStackTrace()
                }.blockingAwait()
            }
        }.subscribeOn(RxSchedulers.io)
    }


    private fun saveContacts(contactList: List<ContactListResponse>): Completable {
        // Only builds the insert, which runs when clearOldAndInsertNewData awaits it on the same
        // io thread inside the transaction.
        return Completable.fromAction { db.contactsDao().insert(contactList) }
    }

    fun getContacts(): DataSource.Factory<Int, ContactListResponse> {
        return db.contactsDao().getContacts()
    }

    fun getContacts(query: String): DataSource.Factory<Int, ContactListResponse> {
        // The query "ann" is searched as "*ann*"; how the asterisks match is decided by the DAO's
        // query.
        return db.contactsDao()
            .findContacts("*$query*")
    }

    fun getContactListDataSourceFactory(): ContactListDataSourceFactory {
        return contactListDataSourceFactory
    }

    fun getContactsInfo(): ContactsInfo {
        return this.contactsInfo
    }
}
