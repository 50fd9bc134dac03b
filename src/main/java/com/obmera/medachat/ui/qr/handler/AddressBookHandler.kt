/*
 * Turns a scanned address-book result into a contact, then either returns it to the caller or
 * offers to open the system insert-contact screen. generateContact copies the present, non-blank
 * fields into a PhoneContact, with three helpers pairing each phone number, email and address with
 * its type. handle then packs the single-valued fields as insert extras and the numbers, emails
 * and addresses as data rows, all in one bundle. For a scan requested for a result, the bundle
 * goes back through onResultReturn; otherwise a dialog offers to open the editor, and declining
 * it, or having nothing to insert, shows the raw display text through TextHandler.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.text.TextUtils
import androidx.core.content.contentValuesOf
import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.client.result.AddressBookParsedResult

/**
 * Holds no state: each handle call builds its own contact, bundle and intent.
 */
object AddressBookHandler {

    /**
     * A field is set only when present and not blank, so an absent field stays the empty string
     * and handle skips it through its isNotEmpty checks. Names and nicknames are joined with
     * single spaces, so ["Ada", "Lovelace"] gives "Ada Lovelace". Title, org and note are trimmed
     * and get their first letter upper-cased.
     */
    private fun generateContact(addressBookParsedResult: AddressBookParsedResult): PhoneContact {
        val contact = PhoneContact()
        if (addressBookParsedResult.names != null) {
            if (addressBookParsedResult.names.isNotEmpty()) {
                // The entries are joined as given and are not trimmed one by one.
                contact.name = TextUtils.join(" ", addressBookParsedResult.names)
            }
        }

        if (addressBookParsedResult.nicknames != null) {
            if (addressBookParsedResult.nicknames.isNotEmpty()) {
                contact.nickName = TextUtils.join(" ", addressBookParsedResult.nicknames)
            }
        }

        if (addressBookParsedResult.title != null) {
            if (addressBookParsedResult.title.trim().isNotEmpty()) {
                // Only the first character changes, so " engineer " becomes "Engineer" and "mIT"
                // becomes "MIT".
                contact.title = addressBookParsedResult.title.trim().capitalize()
            }
        }

        if (addressBookParsedResult.org != null) {
            if (addressBookParsedResult.org.trim().isNotEmpty()) {
                contact.organization = addressBookParsedResult.org.trim().capitalize()
            }
        }

        if (addressBookParsedResult.urLs != null) {
            if (addressBookParsedResult.urLs.isNotEmpty()) {
                for (url in addressBookParsedResult.urLs) {
                    if (url != null) {
                        if (url.trim().isNotEmpty()) {
                            // The blank check uses the trimmed text, but the url is stored as
                            // given.
                            contact.urls.add(url)
                        }
                    }
                }
            }
        }

        if (addressBookParsedResult.note != null) {
            if (addressBookParsedResult.note.trim().isNotEmpty()) {
                contact.note = addressBookParsedResult.note.trim().capitalize()
            }
        }

        contact.phoneNumbers = getPhoneNumbers(addressBookParsedResult)
        contact.emails = getEmails(addressBookParsedResult)
        contact.addresses = getAddresses(addressBookParsedResult)

        return contact
    }

    /**
     * Addresses and their types are paired by position; null entries, or no addressTypes at all
     * (MECARD), become empty strings.
     */
    private fun getAddresses(addressBookParsedResult: AddressBookParsedResult): MutableList<Address> {
        val array: MutableList<Address> = arrayListOf()
        if (addressBookParsedResult.addresses != null) {
            if (addressBookParsedResult.addresses.isNotEmpty()) {
                val nums = addressBookParsedResult.addresses.toList()
                // With no type array, a list of nulls of the same length keeps types[i] in range,
                // and each null becomes an empty type.
                val types = addressBookParsedResult.addressTypes?.toList() ?: List(nums.size) { null }
                for (i in nums.indices) {
                    array.add(Address(types[i] ?: "", nums[i] ?: ""))
                }
            }
        }
        return array
    }

    /**
     * Emails and emailTypes are paired by index; null entries, or no emailTypes at all (MECARD),
     * become empty strings.
     */
    private fun getEmails(addressBookParsedResult: AddressBookParsedResult): MutableList<Email> {
        val array: MutableList<Email> = arrayListOf()
        if (addressBookParsedResult.emails != null) {
            if (addressBookParsedResult.emails.isNotEmpty()) {
                val nums = addressBookParsedResult.emails.toList()
                val types = addressBookParsedResult.emailTypes?.toList() ?: List(nums.size) { null }
                for (i in nums.indices) {
                    array.add(Email(types[i] ?: "", nums[i] ?: ""))
                }
            }
        }
        return array
    }

    /**
     * Numbers and phoneTypes are paired by index; null entries, or no phoneTypes at all (MECARD),
     * become empty strings.
     */
    private fun getPhoneNumbers(addressBookParsedResult: AddressBookParsedResult): MutableList<PhoneNumber> {
        val array: MutableList<PhoneNumber> = arrayListOf()
        if (addressBookParsedResult.phoneNumbers != null) {
            if (addressBookParsedResult.phoneNumbers.isNotEmpty()) {
                val nums = addressBookParsedResult.phoneNumbers.toList()
                val types = addressBookParsedResult.phoneTypes?.toList() ?: List(nums.size) { null }
                for (i in nums.indices) {
                    array.add(PhoneNumber(types[i] ?: "", nums[i] ?: ""))
                }
            }
        }
        return array
    }

    /**
     * The context comes from the scanner fragment and serves both the dialog and the TextHandler
     * fallback.
     */
    fun handle(action: QrAction, addressBookParsedResult: AddressBookParsedResult) {
        val contact = generateContact(addressBookParsedResult)

        val context: Context? = action.scannerFragment.context
        val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)

        val bundle = bundleOf()
        // Becomes true once any field or row is written, and it decides between the open-contact
        // dialog and the plain-text fallback. The for-result path returns before it is read.
        var hasData = false

        // The empty string here means the card had no such field, as set up by generateContact.
        if (contact.name.isNotEmpty()) {
            bundle.putString(ContactsContract.Intents.Insert.NAME, contact.name)
            hasData = true
        }

        if (contact.nickName.isNotEmpty()) {
            bundle.putString(ContactsContract.Data.DATA1, contact.nickName)
            hasData = true
        }

        if (contact.title.isNotEmpty()) {
            bundle.putString(ContactsContract.Intents.Insert.JOB_TITLE, contact.title)
            hasData = true
        }

        if (contact.organization.isNotEmpty()) {
            bundle.putString(ContactsContract.Intents.Insert.COMPANY, contact.organization)
            hasData = true
        }

        if (contact.note.isNotEmpty()) {
            bundle.putString(ContactsContract.Intents.Insert.NOTES, contact.note)
            hasData = true
        }

        // Numbers, emails and addresses go as data rows, one each, so a card with several keeps
        // them all, each with its type as the row's label.
        val rows = arrayListOf<ContentValues>()
        for (number in contact.phoneNumbers) {
            // Each row uses TYPE_CUSTOM, so the parsed type becomes a free-text label with its
            // first letter upper-cased: "work" gives "Work", and an empty type gives an empty
            // label.
            rows.add(contentValuesOf(
                ContactsContract.Data.MIMETYPE to CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                CommonDataKinds.Phone.NUMBER to number.number,
                CommonDataKinds.Phone.TYPE to CommonDataKinds.Phone.TYPE_CUSTOM,
                CommonDataKinds.Phone.LABEL to number.type.capitalize()
            ))
            hasData = true
        }

        for (email in contact.emails) {
            rows.add(contentValuesOf(
                ContactsContract.Data.MIMETYPE to CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                CommonDataKinds.Email.ADDRESS to email.mail,
                CommonDataKinds.Email.TYPE to CommonDataKinds.Email.TYPE_CUSTOM,
                CommonDataKinds.Email.LABEL to email.type.capitalize()
            ))
            hasData = true
        }

        // Addresses go in as one formatted string, not split into street, city or postcode
        // columns.
        for (address in contact.addresses) {
            rows.add(contentValuesOf(
                ContactsContract.Data.MIMETYPE to CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS to address.address,
                CommonDataKinds.StructuredPostal.TYPE to CommonDataKinds.StructuredPostal.TYPE_CUSTOM,
                CommonDataKinds.StructuredPostal.LABEL to address.type.capitalize()
            ))

            hasData = true
        }
        // The DATA extra is added only when there is at least one row, so a card with only names
        // or notes carries no empty list.
        if (rows.isNotEmpty()) bundle.putParcelableArrayList(ContactsContract.Intents.Insert.DATA, rows)

        // When the scan was requested for a result, hand the collected fields back instead of opening contacts
        if (action.qrForResult) {
            // The result type's enum name goes under its own key, so the receiver can tell what
            // kind of scan the bundle came from.
            bundle.putString(
                "qrResultType",
                addressBookParsedResult.type.name
            )

            // Returning here means the intent is never given the extras or started on this path.
            action.onResultReturn(bundle)
            return
        }

        // The extras are copied once all fields are in, and the bundle is not changed after this
        // point.
        intent.putExtras(bundle)

        if (hasData) {
            // The dialog only offers to open the editor; nothing is saved until the user confirms
            // there.
            MaterialDialog(context!!).show {
                message(R.string.qrHandlerVCardOpenPrompt)
                positiveButton(R.string.dialogOpen) {
                    context.startActivity(intent)
                }

                // Cancel does not just close the dialog: it falls through to the same plain-text
                // view used when the card had no usable data.
                negativeButton(R.string.dialogCancel) {
                    TextHandler.handle(
                        action,
                        addressBookParsedResult.displayResult,
                        context.getString(R.string.qrHandlerVCardTitle)
                    )
                }

                // A tap outside does not dismiss the dialog, so the user has to choose between
                // opening the contact and the text view.
                cancelOnTouchOutside(false)
            }
        } else {
            // With nothing to insert, the raw text is shown under the vCard title instead of an
            // empty contact form.
            TextHandler.handle(
                action,
                addressBookParsedResult.displayResult,
                context!!.getString(R.string.qrHandlerVCardTitle)
            )
        }
    }

    /**
     * Every field defaults to empty, so a card with no usable data gives a contact that handle
     * treats as having nothing to insert.
     */
    data class PhoneContact(
        var name: String = "",
        var nickName: String = "",
        var title: String = "",
        var organization: String = "",
        var urls: MutableList<String> = arrayListOf(),
        var note: String = "",
        var phoneNumbers: MutableList<PhoneNumber> = arrayListOf(),
        var emails: MutableList<Email> = arrayListOf(),
        var addresses: MutableList<Address> = arrayListOf()
    )

    /**
     * The type is the raw label from the card, or empty, and handle turns it into a custom label.
     */
    data class PhoneNumber(
        var type: String, var number: String
    )

    class Email(
        var type: String, var mail: String
    )

    data class Address(
        var type: String, var address: String
    )
}
