/*
 * Kodein module providing a shared Gson and four Retrofit singletons that differ in base URL,
 * authentication interceptor and response converters. Each Retrofit gets its own OkHttpClient from
 * the retrofit helper, with the same timeouts and the RxJava 2 call adapter. The dependencies of
 * each binding are resolved from the container the first time that Retrofit is requested.
 */
package com.obmera.medachat.dimodules.http

import com.google.gson.Gson
import com.obmera.medachat.http.interceptor.PermanentAuthInterceptor
import com.obmera.medachat.http.interceptor.TemporaryAuthInterceptor
import com.obmera.medachat.security.Keys
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

private const val HTTP_MODULE_TAG = "httpModule"
/**
 * Used for both connect and read timeouts of every client.
 */
private const val TIME_OUT_SECONDS = 30L

/**
 * Retrofit for the backend: untagged (signed-in user's token), "retrofit_temporary" (the
 * registration token), "retrofit_scalar" (registration token, plain-text answers) and
 * "retrofit_shi" (the game server). Base URLs come from [Keys.medaEndpoints]: [0] backend, [1] shi.
 */
val httpModule = Kodein.Module(HTTP_MODULE_TAG) {

    bind<Gson>() with singleton { Gson() }

    // Converters are added in argument order, and Retrofit uses the first one that accepts a type.
    fun retrofit(baseUrl: String, auth: Interceptor, vararg converters: Converter.Factory): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(auth)
            .build()
        val builder = Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // For retrofit_scalar the scalars converter comes first, so String and primitive bodies
        // are handled as plain text and other types fall through to Gson.
        converters.forEach { builder.addConverterFactory(it) }
        return builder.build()
    }

    bind<Retrofit>() with singleton {
        // Every Gson converter uses the single Gson bound above, whose default settings leave null
        // fields out of request JSON.
        retrofit(instance<Keys>().medaEndpoints[0], PermanentAuthInterceptor(instance()),
            GsonConverterFactory.create(instance()))
    }
    bind<Retrofit>(tag = "retrofit_temporary") with singleton {
        retrofit(instance<Keys>().medaEndpoints[0], TemporaryAuthInterceptor(instance()),
            GsonConverterFactory.create(instance()))
    }
    bind<Retrofit>(tag = "retrofit_scalar") with singleton {
        retrofit(instance<Keys>().medaEndpoints[0], TemporaryAuthInterceptor(instance()),
            ScalarsConverterFactory.create(), GsonConverterFactory.create(instance()))
    }
    bind<Retrofit>(tag = "retrofit_shi") with singleton {
        retrofit(instance<Keys>().medaEndpoints[1], PermanentAuthInterceptor(instance()),
            GsonConverterFactory.create(instance()))
    }
}
