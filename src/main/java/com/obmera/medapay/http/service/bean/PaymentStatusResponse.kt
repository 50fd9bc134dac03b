/*
 * Gson target for a payment status reply with an error part and a success part, each a pair of
 * code and message strings.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class PaymentStatusResponse(
        @SerializedName("error") val error: Error,
        @SerializedName("success") val success: Success
) {
    data class Success(
            @SerializedName("code") val code: String,
            @SerializedName("message") val message: String
    )

    data class Error(
            @SerializedName("code") val code: String,
            @SerializedName("message") val message: String
    )
}
