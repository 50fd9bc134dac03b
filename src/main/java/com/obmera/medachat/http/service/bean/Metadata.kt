/*
 * Wraps device details so Gson nests them under a device JSON key.
 */
package com.obmera.medachat.http.service.bean

import com.obmera.medachat.utils.DeviceMetadata
import com.google.gson.annotations.SerializedName

data class Metadata(
    @field:SerializedName("device")
    val device: DeviceMetadata
)
