/*
 * Fetches the given URL through Retrofit, emitting the full response with its raw body.
 */
package com.obmera.medachat.http.service

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadService {

    @GET
    fun download(@Url fileUrl: String): Observable<Response<ResponseBody>>
}
