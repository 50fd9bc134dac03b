/*
 * Groups three screen message lists; their Any elements arrive as Gson's generic maps, strings or
 * doubles.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class Messages(
    @SerializedName("dancingKid") val dancingKid: List<Any>,
    @SerializedName("dayScreen") val dayScreen: List<Any>,
    @SerializedName("waitingScreen") val waitingScreen: List<Any>
)
