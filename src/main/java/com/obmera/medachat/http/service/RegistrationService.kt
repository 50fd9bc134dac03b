/*
 * Declares Retrofit calls on users/auth/register for creating and editing accounts. Each call
 * returns an RxJava Flowable, so nothing is sent until it is subscribed. Creating and editing
 * differ only by HTTP method. The multipart variant sends one file part plus string fields and
 * reads the reply as a plain String, so its Retrofit instance needs a converter that produces
 * String.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.EditUserRequest
import com.obmera.medachat.http.service.bean.UserRegistrationRequest
import com.obmera.medachat.http.service.bean.UserRegistrationResponse

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap

interface RegistrationService {

    /**
     * Serializes the request as the JSON body through the configured converter.
     */
    @POST("users/auth/register")
    @Headers("Accept: application/json")
    fun register(@Body userRegistrationRequest: UserRegistrationRequest): Flowable<UserRegistrationResponse>

    /**
     * Uses PUT on the same path as register, and the reply is decoded into the same response type.
     */
    @PUT("users/auth/register")
    @Headers("Accept: application/json")
    fun edit(@Body userRegistrationRequest: EditUserRequest): Flowable<UserRegistrationResponse>

    // Second way to register with image

    @POST("users/auth/register")
    @Multipart
    @Headers("Accept: application/json")
    fun registerWithProfile(@Part big: MultipartBody.Part, @PartMap partMap: Map<String, String>): Flowable<String>
}
