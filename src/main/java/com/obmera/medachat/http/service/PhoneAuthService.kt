/*
 * Declares JSON Retrofit calls for one-time-code phone authentication, each returning an RxJava
 * Flowable: start an OTP request, resend it by id, or verify the code.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.PhoneAuthRequest
import com.obmera.medachat.http.service.bean.PhoneAuthResponse
import com.obmera.medachat.http.service.bean.ValidateCodeRequest
import com.obmera.medachat.http.service.bean.ValidateCodeResponse

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface PhoneAuthService {
    @Headers("Accept: application/json")
    @POST("users/auth/otp/requests")
    fun authenticate(@Body phoneAuth: PhoneAuthRequest): Flowable<PhoneAuthResponse>

    @Headers("Accept: application/json")
    @POST("users/auth/otp/requests/{id}/resend")
    fun resend(@Path("id") id: String): Flowable<PhoneAuthResponse>

    @Headers("Accept: application/json")
    @POST("users/auth/otp/verify")
    fun validateCode(@Body validateCodeRequest: ValidateCodeRequest): Flowable<ValidateCodeResponse>
}
