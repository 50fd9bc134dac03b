/*
 * Gson request body whose mutable firstName and lastName strings are serialized under keys of the
 * same name.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class EditUserRequest(
    @SerializedName("firstName")
    var firstName: String,
    @SerializedName("lastName")
    var lastName: String
)
