/*
 * Builds a GlobalErrorTransformer for typed Rx streams.
 */
package com.obmera.medachat.http

import com.github.qingmei2.core.GlobalErrorTransformer
import retrofit2.HttpException

/**
 * global handle error
 */
fun <T> globalHandleError(): GlobalErrorTransformer<T> {
    // The handler receives each error, matches Retrofit's HttpException, and reads its HTTP status
    // code.
    return GlobalErrorTransformer {
        when (it) {
            is HttpException -> {
                when (it.code()) {
                }
            }
        }
    }
}
