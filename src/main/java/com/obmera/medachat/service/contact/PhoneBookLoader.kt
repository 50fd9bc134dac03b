/*
 * Reads phone numbers from the device contacts provider, both into the app database and into the
 * list used for contact sync. getContacts walks the phone rows sorted by display name and queries
 * each contact's numbers again. It collects every (name, number) pair for the request but keeps
 * only each contact's first number for local storage. updateAllContacts walks the contacts table
 * instead and inserts every number one at a time. Both methods return without reading or writing
 * anything when READ_CONTACTS has not been granted.
 */
package com.obmera.medachat.service.contact

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract

import androidx.core.content.ContextCompat

import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.service.bean.ContactSyncRequest
import com.obmera.medachat.model.PhoneBookContact
import com.google.i18n.phonenumbers.PhoneNumberUtil

import timber.log.Timber

class PhoneBookLoader {

    companion object {

        fun getContacts(context: Context, db: MedaDB): List<ContactSyncRequest.Contact> {

            // The query only reads, so it runs only with the read permission.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Timber.d("contacts - no permission :c")
                // With no permission the caller gets an empty list, so the sync sends no contacts.
                return mutableListOf()
            }

            // A set, so a pair that is offered again is dropped, as far as Contact's equality
            // allows. Because mutableSetOf keeps insertion order, the result stays in display-name
            // order.
            val contactSet = mutableSetOf<ContactSyncRequest.Contact>()

            val contentResolver = context.contentResolver
            // The outer cursor has one row per phone number. A contact with two numbers therefore
            // runs the inner query twice and offers the same pairs twice. The !! throws if the
            // provider returns null.
            val cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            )!!

            if (cursor.count > 0) {
                val set = mutableSetOf<PhoneBookContact>()
                while (cursor.moveToNext()) {
                    val id =
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    val name =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    val phoneNumber =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
                    // The flag is read as text and parsed. For example, "1" gives 1 and the
                    // contact's numbers are fetched, while "0" skips the contact.
                    if (Integer.parseInt(phoneNumber) > 0) {
                        val pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id.toString()), null
                        )!!
                        if (pCur.count > 0) {
                            // i counts the numbers already seen for this contact. Only the row
                            // where i is 0 reaches the local set, while every row goes into
                            // contactSet.
                            var i = 0
                            while (pCur.moveToNext()) {
                                val phoneNo =
                                    pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                // Only spaces are removed. For example, "+49 151 234" becomes
                                // "+49151234", while dashes and brackets stay in the number.
                                val msisdn = phoneNo.replace(" ", "")

                                contactSet.add(
                                    ContactSyncRequest.Contact(
                                        name, msisdn
                                    )
                                )

                                // only the first number of a contact is stored locally
                                if (i>0) {
                                    i++
                                    continue
                                }

                                set.add(
                                    PhoneBookContact(
                                        id,
                                        name,
                                        msisdn
                                    )
                                )
                                i++
                            }
                        }
                        pCur.close()
                    }
                }

                if (set.size >= 10) {
                    db.phoneBookContactDao().insert(set.toList())
                    set.clear()
                }
            }
            cursor.close()

            // Returns a new list built from the set.
            return contactSet.toMutableList()
        }

        fun updateAllContacts(context: Context, db: MedaDB) {

            PhoneNumberUtil.getInstance()

            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Timber.d("contacts - no permission :c")
                return
            }

            val cr = context.contentResolver
            val cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null)
            // A null cursor counts as zero rows, so nothing is read.
            if ((cur?.count ?: 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    val id =
                        cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    val name =
                        cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    // The same flag as in getContacts, read here directly as an integer from the
                    // contacts table, which has one row per contact.
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        val pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id.toString()), null
                        )
                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                                val phoneNo =
                                    pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                val msisdn = phoneNo.replace(" ", "")

                                // Stores every number of the contact, not just the first one, with
                                // one DAO call per number.
                                db.phoneBookContactDao().insert(
                                        PhoneBookContact(
                                            id,
                                            name,
                                            msisdn
                                        )
                                    )
                            }
                            pCur.close()
                        }
                    }
                }
            }
            // Closed only when the query returned a cursor.
            cur?.close()
        }

    }

}
