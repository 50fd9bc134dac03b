/*
 * Gson request body that wraps a list of contacts, each serialized as a contactName and
 * phoneNumber string pair.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ContactSyncRequest(
    @SerializedName("contacts")
    val contacts: List<Contact>
) {
    data class Contact(
        @SerializedName("contactName")
        val contactName: String,
        @SerializedName("phoneNumber")
        val phoneNumber: String
    )
}
