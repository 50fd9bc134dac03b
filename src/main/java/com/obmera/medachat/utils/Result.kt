/*
 * Models a view state as loading, idle, success with data, or failure with a throwable. The
 * factories upcast each case to Result<T>.
 */
package com.obmera.medachat.utils

import com.obmera.medabase.base.viewstate.IViewState

sealed class Result<out T> : IViewState {
    data class Success<T>(val data: T) : Result<T>()
    data class Failure(val error: Throwable) : Result<Nothing>()
    object Loading : Result<Nothing>()
    object Idle : Result<Nothing>()

    companion object {
        fun <T> loading() = Loading as Result<T>
        fun <T> success(result: T) = Success(result) as Result<T>
        fun <T> failure(error: Throwable) = Failure(error) as Result<T>
        fun <T> idle() = Idle as Result<T>
    }
}
