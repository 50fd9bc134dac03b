/*
 * Gson response body that reads an integer count from the JSON key contactsDeleted.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ContactDeleteResponse(
    @SerializedName("contactsDeleted")
    val contactsDeleted: Int
)
