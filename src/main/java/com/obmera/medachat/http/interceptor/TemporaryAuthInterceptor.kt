/*
 * Adds a bearer Authorization header built from the transient store's registration token to each
 * request this OkHttp interceptor sees; with no token or an empty one, the request proceeds
 * untouched.
 */
package com.obmera.medachat.http.interceptor

import com.obmera.medachat.persistence.TransientUserStore

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class TemporaryAuthInterceptor(private val transientUserStore: TransientUserStore) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // The token is read on every call, so a change in the store applies to the next request.
        val token = transientUserStore.registrationBearerToken
        token?.let {
            if (token.isNotEmpty()) {
                val path = request.url().toString()
                val requestBuilder = request.newBuilder()
                requestBuilder.addHeader("Authorization", "Bearer $token")
                val requestWithHeaders = requestBuilder
                    .url(path)
                    .build()
                request = requestWithHeaders
            }
        }

        return chain.proceed(request)
    }
}
