/*
 * Retrofit endpoints that look up an account by an integer id placed in the URL path, for its
 * paged history or its balance.
 */
package com.obmera.medapay.http.service

import com.obmera.medapay.http.service.bean.BalanceResponse
import com.obmera.medapay.http.service.bean.PaymentHistoryResponse

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentHistoryService {
    /**
     * For uuid 7, page 0 and size 20, this requests accounts/history/7?page=0&size=20.
     */
    @GET("accounts/history/{uuid}")
    fun getHistory(
        @Path("uuid") uuid: Int,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Flowable<PaymentHistoryResponse>

    @GET("accounts/balance/{uuid}")
    fun getBalance(
        @Path("uuid") uuid: Int
    ): Flowable<BalanceResponse>

}
