/*
 * Models the whole game status reply, nesting GameStatus, Messages and CorrectAnswers, all filled
 * by Gson from matching keys.
 */
package com.obmera.medachat.http.service.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson can build this without calling the constructor, so a missing key leaves its non-null
 * property null.
 */
data class ShiGameStatusResponse(
    @SerializedName("correctAnswers") val correctAnswers: CorrectAnswers,
    @SerializedName("gameStatus") val gameStatus: GameStatus,
    @SerializedName("id") val id: String,
    @SerializedName("messages") val messages: Messages,
    @SerializedName("name") val name: String,
    @SerializedName("numberOfQuestions") val numberOfQuestions: Int,
    @SerializedName("prize") val prize: Double,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("status") val status: String
)
