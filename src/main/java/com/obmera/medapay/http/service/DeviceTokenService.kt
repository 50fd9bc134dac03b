/*
 * Retrofit endpoint that POSTs a DeviceTokenRequest body to accounts/device-token and emits the
 * parsed reply once as a Single.
 */
package com.obmera.medapay.http.service

import com.obmera.medapay.http.service.bean.DeviceTokenRequest
import com.obmera.medapay.http.service.bean.DeviceTokenResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DeviceTokenService {

    @Headers("Accept: application/json")
    @POST("accounts/device-token")
    fun publishFcmToken(@Body deviceTokenRequest: DeviceTokenRequest): Single<DeviceTokenResponse>
}
