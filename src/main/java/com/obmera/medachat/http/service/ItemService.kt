/*
 * Retrofit calls to fetch an item by code and start its payment.
 */
package com.obmera.medachat.http.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ItemService {
    /**
     * The leading slash resolves this path against the host root, not the base URL's path.
     */
    @GET("/items/{itemCode}")
    fun retriveItems(@Path("itemCode") itemCode: String): Call<Product>

    @POST("/initiatePayment")
    fun InitiatePaymentRequest(
        @Body body: InitiatePaymentRequest? = null,
    ): Call<PaymentResponse>
}
