/*
 * Device description that Gson writes under the listed keys; every field defaults to empty or
 * zero.
 */
package com.obmera.medachat.utils

import com.google.gson.annotations.SerializedName

data class DeviceMetadata(
    @SerializedName("manufacturer")
    val manufacturer: String = "",
    @SerializedName("model")
    val model: String = "",
    @SerializedName("brand")
    val brand: String = "",
    @SerializedName("os")
    val os: Int = 0,
    @SerializedName("board")
    val board: String = ""
)
