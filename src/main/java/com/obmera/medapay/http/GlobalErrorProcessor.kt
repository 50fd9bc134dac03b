/*
 * Builds an RxJava GlobalErrorTransformer whose error consumer reads the status code of any
 * Retrofit HttpException.
 */
package com.obmera.medapay.http

import com.github.qingmei2.core.GlobalErrorTransformer

import retrofit2.HttpException

inline fun <T> globalHandleError() = GlobalErrorTransformer<T>(
    // global http status code processor
    globalDoOnErrorConsumer = { error ->
        if (error is HttpException) {
            error.code()
        }
    }
)
