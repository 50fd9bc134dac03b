/*
 * Kodein module that builds the MedaPay HTTP stack from tagged bindings. The Retrofit singleton
 * pulls in the OkHttp client singleton, and the client pulls in the logging and auth interceptors.
 * The two builders are providers, so each lookup gets a new builder and the singletons never share
 * one. Singletons are created lazily, on first lookup.
 */
package com.obmera.medapay.dimodules.http

import com.obmera.medapay.MedaPay
import com.obmera.medapay.http.interceptor.MedaPayAuthInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

const val RETROFIT_MEDAPAY_TAG = "medaPayRetrofit"
const val HTTP_CLIENT_MODULE_TAG = "medaPayHttpModule"
const val HTTP_CLIENT_MODULE_INTERCEPTOR_LOG_TAG = "medapay_http_client_module_interceptor_log_tag"
const val HTTP_CLIENT_MODULE_INTERCEPTOR_AUTH_TAG = "medapay_http_client_module_interceptor_auth_tag"
const val OKHTTP_BUILDER_MEDAPAY_TAG = "medaPayOkhttpBuilder"
const val RETROFIT_BUILDER_MEDAPAY_TAG = "medaPayRetrofitBuilder"
const val OKHTTP_MEDAPAY_TAG = "medaPayOkhttp"
/**
 * Used for both the connect and read timeouts; the write timeout keeps OkHttp's default.
 */
const val TIME_OUT_SECONDS = 30

val medaPayHttpModule = Kodein.Module(HTTP_CLIENT_MODULE_TAG) {

    // Provider scope gives each lookup a fresh builder, so configuring one cannot leak into
    // another Retrofit.
    bind<Retrofit.Builder>(RETROFIT_BUILDER_MEDAPAY_TAG) with provider { Retrofit.Builder() }

    bind<OkHttpClient.Builder>(OKHTTP_BUILDER_MEDAPAY_TAG) with provider {OkHttpClient.Builder()}

    /**
     * Retrofit pointed at the MedaPay endpoint, using the MedaPay OkHttp client
     */
    bind<Retrofit>(RETROFIT_MEDAPAY_TAG) with singleton {
        // The base URL is read from options once, when the singleton is first built. The trailing
        // slash lets Retrofit resolve relative endpoint paths under it.
        instance<Retrofit.Builder>(RETROFIT_BUILDER_MEDAPAY_TAG)
            .baseUrl("${MedaPay.options().medaPayEndpoint}/")
            .client(instance<OkHttpClient>(OKHTTP_MEDAPAY_TAG))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    bind<Interceptor>(HTTP_CLIENT_MODULE_INTERCEPTOR_LOG_TAG) with singleton {
        var interceptor = HttpLoggingInterceptor()
        // With level NONE this interceptor passes requests through without logging anything.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        interceptor
    }

    bind<Interceptor>(HTTP_CLIENT_MODULE_INTERCEPTOR_AUTH_TAG) with singleton {
        MedaPayAuthInterceptor()
    }

    // Interceptors run in the order added, so logging sees each request before the auth
    // interceptor handles it.
    bind<OkHttpClient>(OKHTTP_MEDAPAY_TAG) with singleton {
        instance<OkHttpClient.Builder>(OKHTTP_BUILDER_MEDAPAY_TAG)
            .connectTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .addInterceptor(instance<Interceptor>(HTTP_CLIENT_MODULE_INTERCEPTOR_LOG_TAG))
            .addInterceptor(instance<Interceptor>(HTTP_CLIENT_MODULE_INTERCEPTOR_AUTH_TAG))
            .build()
    }

}
