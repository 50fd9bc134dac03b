/*
 * Declares the Retrofit endpoints for buying airtime, listing denominations and fetching an
 * account's purchases. Each path starts with a slash, so it resolves from the base URL's root.
 */
package com.obmera.medachat.ui.airtime

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface AirtimeHTTP {
    @POST("/dev/purchaseairtime/{amount}")
    fun purchaseAirtime(
        @Path(
            "amount"
        ) amount: Number?, @Body metaData: PurchaseRequest
    ): Call<PurchaseResponse>

    @GET("/dev/availability")
    fun availability(): Call<List<Number>>

    /**
     * Returns a raw String because callers transform the body before parsing it as JSON.
     */
    @GET("/dev/mypurchases/{accountNumber}")
    fun purchaseHistory(
        @Path("accountNumber") accountNumber: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<String>
}
