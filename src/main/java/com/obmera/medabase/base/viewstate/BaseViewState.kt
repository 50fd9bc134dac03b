/*
 * Holds data, an error and an Int state code, which defaults to 0 (LOADING).
 */
package com.obmera.medabase.base.viewstate

class BaseViewState<T>(
    var data: T?,
    var error: Throwable,
    var  currentState: Int = 0) {

    enum class State(var value: Int) {
        LOADING(0),
        SUCCESS(1),
        FAILED(-1)
    }
}
