/*
 * Retrofit endpoint that fetches one transaction's status by putting its id into
 * accounts/transaction/{id}, and emits the result as a Flowable.
 */
package com.obmera.medapay.http.service

import com.obmera.medapay.http.service.bean.PaymentStatusResponse

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Path

interface PaymentStatusService {
    @GET("accounts/transaction/{transactionId}")
    fun getStatus(
        @Path("transactionId") transactionId: String
    ): Flowable<PaymentStatusResponse>
}
