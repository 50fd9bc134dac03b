/*
 * Adds a bearer Authorization header from the stored user info to each outgoing OkHttp request
 * when a non-empty token exists, otherwise passing the request through unchanged.
 */
package com.obmera.medachat.http.interceptor

import com.obmera.medachat.persistence.UserInfo

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class PermanentAuthInterceptor(private val userInfo: UserInfo) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val token = userInfo.bearerToken
        // A null or empty token sends the request with no header rather than with an empty Bearer
        // value.
        token?.let {
            if (token.isNotEmpty()) {
                val path = request.url().toString()
                val requestBuilder = request.newBuilder()
                requestBuilder.addHeader("Authorization", "Bearer $token")
                val requestWithHeaders = requestBuilder.url(path).build()
                request = requestWithHeaders
            }
        }

        return chain.proceed(request)
    }
}
