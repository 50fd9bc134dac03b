/*
 * OkHttp interceptor that adds the header names and values held in MedaPay options to each
 * request, then sends the rebuilt request down the chain.
 */
package com.obmera.medapay.http.interceptor

import com.obmera.medapay.MedaPay

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class MedaPayAuthInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var original = chain.request()

        val keys = MedaPay.options().medaPayHeaderKeys
        val values = MedaPay.options().medaPayHeaderValues
        if (keys != null && values != null) {
            // Names and values are paired by index, so values needs at least as many entries as
            // keys; each pass adds one more header.
            for (i in keys.indices) {
                val url = original.url().toString()
                val request = original.newBuilder()
                    .addHeader(keys[i], values[i])
                    .url(url)
                    .build()
                original = request
            }
        }

        val response = chain.proceed(original)

        return response
    }
}
