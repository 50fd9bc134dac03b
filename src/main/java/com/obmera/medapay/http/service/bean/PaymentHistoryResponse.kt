/*
 * Gson target for one page of payment history: the paging counters total, limit, page and pages,
 * plus History entries that hold amount and date as strings, a recieved flag and a peer.
 */
package com.obmera.medapay.http.service.bean

import com.google.gson.annotations.SerializedName

data class PaymentHistoryResponse(
        @SerializedName("total") val total: Int,
        @SerializedName("limit") val limit: Int,
        @SerializedName("page") val page: Int,
        @SerializedName("pages") val pages: Int,
        @SerializedName("history") val history: List<History>
) {
    data class History(
            @SerializedName("amount") var amount: String,
            @SerializedName("date") var date: String,
            @SerializedName("recieved") var recieved: Boolean,
            @SerializedName("peer") var peer: String
    )
}
