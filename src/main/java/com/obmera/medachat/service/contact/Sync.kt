/*
 * Pushes the device's phone-book contacts to the server in pages of up to CHUNK_SIZE, sending only
 * those not already in the JSON list stored in PhoneBookContacts. proceedSync loads the contacts
 * and removes those already in the saved list. It writes the merged list back and then starts sync
 * at page 0. sync pushes one chunk and, from the response callback, calls itself again: for the
 * same page after a failure that may still be retried, and for the next page otherwise. The
 * companion-level onSync flag keeps runs from overlapping, and trialCounter keeps per-page failure
 * counts that are shared by every run.
 */
package com.obmera.medachat.service.contact

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.bean.ContactSyncRequest
import com.obmera.medachat.http.service.bean.ContactSyncResponse
import com.obmera.medachat.persistence.PhoneBookContacts
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.io.IOException
import timber.log.Timber

class Sync {
    companion object {
        /**
         * Number of failures a page may have before it is skipped.
         */
        const val MAX_PUSH_TRIAL = 5
        var onSync = false
        var trialCounter = mutableMapOf<Int, Int>()

        /**
         * Records one more failure for this page index and reports whether the count is still
         * within MAX_PUSH_TRIAL; e.g. the fifth failure of page 2 gives count 5 and true, and the
         * sixth gives 6 and false. Counts are keyed only by page index and are never cleared here.
         */
        internal fun canRetry(page: Int): Boolean {
            if (trialCounter.containsKey(page)) {
                trialCounter[page] = trialCounter.getValue(page) + 1
            } else {
                trialCounter[page] = 1
            }
            return trialCounter.getValue(page) <= MAX_PUSH_TRIAL
        }

        const val CHUNK_SIZE = 100

        /**
         * Splits the list into pieces of the given size and returns the piece at index page, or an
         * empty list when page is not below list.size; e.g. 250 contacts with size 100 give pieces
         * of 100, 100 and 50, so page 2 returns the last 50.
         */
        private fun getChunk(list: List<ContactSyncRequest.Contact>, size: Int, page: Int): List<ContactSyncRequest.Contact> {

            if(page < list.size) {
                val landmark = list.chunked(size)
                return landmark[page]
            }else {
                return emptyList()
            }
        }

        interface SyncStatusListener {
            fun onSyncSuccess()
            fun onSyncFailed(e: Throwable)
        }

        private fun syncContacts(
                chunk: List<ContactSyncRequest.Contact>,
                serviceManager: ServiceManager,
                listener: SyncStatusListener
        ) {
            // Sends the chunk on the IO scheduler; the outcome reaches the listener only through
            // onSuccess or onError, and the response body is not read.
            val request = ContactSyncRequest(chunk)
            serviceManager.contactSyncService.pushContacts(request)
                    .subscribeOn(RxSchedulers.io)
                    .subscribe(object : SingleObserver<ContactSyncResponse> {
                        override fun onSubscribe(d: Disposable) {

                        }
                        override fun onSuccess(t: ContactSyncResponse) {
                            listener.onSyncSuccess()
                        }
                        override fun onError(e: Throwable) {
                            listener.onSyncFailed(e)
                        }
                    })
        }

        fun proceedSync(phoneBookContacts: PhoneBookContacts,context: Context, serviceManager: ServiceManager, db : MedaDB) {
            // Returns at once while a run is in progress, so only one chain of pages is started
            // through this entry at a time.
            if(onSync) return
            onSync = true
            Timber.d("Contact sync started")
            try {
                val newContacts = PhoneBookLoader.getContacts(context, db)
                var savedContacts = mutableListOf<ContactSyncRequest.Contact>()
                Timber.d("New list ${newContacts.size} contacts")
                // distinct relies on Contact equality, which the subtract below uses too.
                var diff = newContacts.distinct().toMutableList()
                Timber.d("List optimized to ${diff.size} contacts")
                val gson = Gson()
                if(phoneBookContacts.contacts != null){
                    // Only the contacts not pushed before are kept in the diff
                    try{
                        val type = object : TypeToken<MutableList<ContactSyncRequest.Contact>>() {}.type
                        // If the stored JSON cannot be parsed, fromJson throws before the
                        // assignment, which leaves savedContacts empty and diff holding every
                        // distinct contact.
                        savedContacts = gson.fromJson(phoneBookContacts.contacts, type)
                        Timber.d(" Saved list ${savedContacts.size} contacts")
                        // subtract keeps only contacts absent from the saved list; they are then
                        // appended, so the saved list becomes the old entries plus the new ones.
                        diff = diff.subtract(savedContacts).toMutableList()
                        savedContacts.addAll(diff)
                        Timber.d(" Diff ${diff.size} contacts")
                    } catch (e: Exception) {
                        Timber.d("Skipping number")
                    }
                }

                // The saved list is written before any chunk is pushed; with none saved yet it is
                // the diff itself.
                phoneBookContacts.contacts = gson.toJson(savedContacts.ifEmpty { diff })
                Timber.d(" New list saved")
                if(diff.size > 0 ) {
                    // The page count is diff.size divided by CHUNK_SIZE, rounded up; e.g. 250
                    // contacts give 3 pages, indices 0 to 2.
                    sync(0, diff, serviceManager, diff.chunked(CHUNK_SIZE).size)
                } else {
                    onSync = false
                }
            } catch (ae: AuthenticatorException) {
                // Each handled exception clears onSync so that a later call can start a new run.
                onSync = false
                Timber.e(ae, "AuthenticatorException")
            } catch (oe: OperationCanceledException) {
                onSync = false
                Timber.e(oe, "OperationCanceledExcetpion")
            } catch (ie: IOException) {
                onSync = false
                Timber.e(ie, "IOException")
            }
        }

        fun sync(page: Int, list: List<ContactSyncRequest.Contact>,serviceManager: ServiceManager, totalPage : Int){
            // Reaching page == totalPage means every page has been pushed or skipped, which ends
            // the run.
            if(page == totalPage) onSync = false
            if (page < totalPage) {
                val chunk = getChunk(list, CHUNK_SIZE, page)
                // An empty chunk makes no request and schedules no further page.
                if (chunk.isNotEmpty()) {
                    syncContacts(chunk, serviceManager, object : SyncStatusListener {
                        override fun onSyncSuccess() {
                            Timber.d("Contact sync ${page + 1} ==> ${chunk.size} contacts synced")
                            // The next page starts only after this one has completed, from the
                            // response callback's thread.
                            sync(page+1, list, serviceManager, totalPage)
                        }

                        override fun onSyncFailed(e: Throwable) {
                            // The same page is retried until canRetry refuses, and then it is
                            // skipped. Starting from an empty counter, a page is sent at most six
                            // times: the first try plus five retries.
                            if (canRetry(page)) {
                                Timber.e(e, "Contact sync failed at ${page + 1}. Retrying")
                                sync(page, list, serviceManager, totalPage)
                            } else {
                                Timber.e(e, "Contact sync failed at ${page + 1}. Skipping")
                                sync(page+1, list, serviceManager, totalPage)
                            }
                        }

                    })


                }
            }
        }
    }
}
