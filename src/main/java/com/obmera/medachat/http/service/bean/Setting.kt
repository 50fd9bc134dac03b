/*
 * A key-value pair; Gson turns any JSON number in value into a Double.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class Setting(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: Any
)
