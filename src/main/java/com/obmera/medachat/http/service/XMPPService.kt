/*
 * Requests an XMPP token from the auth tokens endpoint.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.GetTokenResponse

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers

interface XMPPService {

    /**
     * Takes no arguments, and the Flowable emits the decoded token response once subscribed.
     */
    @GET("users/auth/tokens")
    @Headers("Accept: application/json")
    fun getXMPPToken(): Flowable<GetTokenResponse>
}
