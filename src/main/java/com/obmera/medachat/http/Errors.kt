/*
 * Closed set of singleton error kinds that can be thrown, since the base class extends Throwable.
 */
package com.obmera.medachat.http

sealed class Errors : Throwable() {
    object NetworkError : Errors()
    object EmptyInputError : Errors()
    object EmptyResultsError : Errors()
    object SingleError : Errors()
    object ValidationError : Errors()
}
