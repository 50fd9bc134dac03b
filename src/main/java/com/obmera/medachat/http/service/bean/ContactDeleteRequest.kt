/*
 * Gson body that serializes a list of contact strings under the JSON key contacts.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ContactDeleteRequest(
    @SerializedName("contacts")
    val contacts: List<String>
)
