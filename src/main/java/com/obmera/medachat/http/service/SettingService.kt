/*
 * Reads and writes settings over Retrofit, mixing RxJava types with a plain Call.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.Setting

import io.reactivex.Completable
import io.reactivex.Flowable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface SettingService {

    /**
     * The key fills the {key} path segment, and the JSON reply becomes a Setting.
     */
    @GET("settings/{key}")
    @Headers("Accept: application/json")
    fun get(@Path("key") key: String): Flowable<Setting>

    /**
     * Returns a raw Call, so the caller must execute or enqueue it and close the body.
     */
    @GET("settings/")
    @Headers("Accept: application/json")
    fun get(): Call<ResponseBody>

    /**
     * Completable only signals success or failure, and any response body is discarded.
     */
    @PUT("settings/")
    @Headers("Accept: application/json")
    fun set(@Body setting: Setting): Completable
}
