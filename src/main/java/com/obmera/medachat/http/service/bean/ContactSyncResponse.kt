/*
 * Gson response body that reads the integer contactsAdded and the string latestVersion from JSON.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class ContactSyncResponse(
    @SerializedName("contactsAdded")
    val contactsAdded: Int,
    @SerializedName("latestVersion")
    val latestVersion: String
)
