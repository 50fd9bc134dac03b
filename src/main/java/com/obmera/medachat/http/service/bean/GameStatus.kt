/*
 * Holds the game progress fields that Gson fills from the matching JSON keys.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

data class GameStatus(
    @SerializedName("activeQuestion") val activeQuestion: Int,
    @SerializedName("gameSessionStatus") val gameSessionStatus: String,
    @SerializedName("questionState") val questionState: Int
)
