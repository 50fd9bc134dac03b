/*
 * Android sync adapter for contacts. On each sync it takes the phone book helper, the service
 * manager and the database from the application's Kodein container, and passes them with the
 * context to Sync.proceedSync. The sync thread waits until that call finishes. An authenticator
 * failure is counted in the sync stats as a parse exception, an I/O failure is counted as an I/O
 * exception, and a cancellation is only logged. Any other exception is not caught here.
 */
package com.obmera.medachat.service.contact

import android.accounts.Account
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.PhoneBookContacts

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

import timber.log.Timber

class ContactsSyncAdapter(context: Context, autoInitialize: Boolean) :
    AbstractThreadedSyncAdapter(context, autoInitialize), KodeinAware {

    /**
     * Uses the application's single container, so every adapter instance resolves the same
     * bindings.
     */
    override val kodein: Kodein
        get() = MedaApplication.INSTANCE.kodein

    override fun onPerformSync(
        account: Account,
        extras: Bundle,
        authority: String,
        provider: ContentProviderClient,
        syncResult: SyncResult
    ) {
        Timber.d("Contact sync started")
        try {
            // These are delegated properties, so each instance is looked up when it is first read,
            // at the proceedSync call.
            val phoneBookContacts: PhoneBookContacts by instance<PhoneBookContacts>()
            val serviceManager: ServiceManager by instance<ServiceManager>()
            val db: MedaDB by instance<MedaDB>()
            // The sync blocks this sync thread until it finishes, so exceptions thrown inside it
            // reach the handlers below.
            runBlocking(Dispatchers.Default) {
                Sync.proceedSync(phoneBookContacts, this@ContactsSyncAdapter.context, serviceManager, db)
            }

        } catch (e: AuthenticatorException) {
            // Authenticator failures have their own stat field, but this code records them under
            // parse exceptions.
            syncResult.stats.numParseExceptions++
            Timber.e(e, "AuthenticatorException")
        } catch (e: OperationCanceledException) {
            // A cancelled sync is logged but leaves syncResult unchanged.
            Timber.e(e, "OperationCanceledExcetpion")
        } catch (e: IOException) {
            Timber.e(e, "IOException")
            syncResult.stats.numIoExceptions++
        }

    }

}
