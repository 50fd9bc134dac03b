/*
 * Reruns contact synchronisation between the phone book, the server service and the local database
 * each time the watched content changes. Each sync runs in a GlobalScope coroutine, so it is tied
 * to no screen's lifecycle and every change starts its own run.
 */
package com.obmera.medachat.ui.auth

import android.database.ContentObserver

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.PhoneBookContacts
import com.obmera.medachat.service.contact.Sync

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactObserver(
    private val phoneBookContacts: PhoneBookContacts,
    private val serviceManager: ServiceManager,
    private val db: MedaDB
) : ContentObserver(null) {

    override fun onChange(selfChange: Boolean) {
        val application = MedaApplication.INSTANCE
        GlobalScope.launch {
            Sync.proceedSync(phoneBookContacts, application, serviceManager, db)
        }
    }
}
