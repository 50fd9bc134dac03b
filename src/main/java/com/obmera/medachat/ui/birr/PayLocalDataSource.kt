/*
 * Reads payment receiver candidates from the local database and from contacts held as JSON in
 * PhoneBookContacts. Paged queries go through the phone book contact DAO. The list form is parsed
 * from the JSON string.
 */
package com.obmera.medachat.ui.birr

import androidx.paging.DataSource

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.bean.ContactSyncRequest
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medachat.persistence.PhoneBookContacts
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import timber.log.Timber

class PayLocalDataSource(
    private val phoneBookContacts: PhoneBookContacts,
    private val db: MedaDB
): ILocalDataSource{
    fun getPaymentReceivers(): DataSource.Factory<Int, PhoneBookContact>{
        return db.phoneBookContactDao().getContacts()
    }

    fun getPaymentReceivers(query: String): DataSource.Factory<Int, PhoneBookContact>{
        // Wraps the query in asterisks, so "abe" becomes "*abe*"; how it matches depends on the
        // DAO's searchFor.
        return db.phoneBookContactDao().searchFor("*$query*")
    }

    /**
     * Parses stored contacts JSON into phone number receivers. A null string gives an empty list,
     * and any parse failure is logged and also gives an empty list.
     */
    fun getPaymentReceiversList(): MutableList<PaymentReceiver>{
        val receivers = try{
            val gson = Gson()
            if(phoneBookContacts.contacts != null){
                (gson.fromJson(phoneBookContacts.contacts,
                    object : TypeToken<MutableList<ContactSyncRequest.Contact>>() {}.type)
                        as List<ContactSyncRequest.Contact>).map {
                    // Each receiver keeps the contact's name and number, typed as PHONE_NUMBER,
                    // with an empty string as the last field.
                    PaymentReceiver(
                        it.contactName,
                        it.phoneNumber,
                        PaymentReceiverType.PHONE_NUMBER,
                        ""
                    )
                }
            }else{
                listOf()
            }
        }catch (e: Exception){
            Timber.d("Skipping number")
            listOf<PaymentReceiver>()
        }
        // Copies into a new mutable list to match the declared return type.
        return receivers.toMutableList()
    }
}
