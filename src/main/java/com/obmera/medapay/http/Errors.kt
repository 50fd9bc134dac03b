package com.obmera.medapay.http

/**
 * Each case is one shared instance, so its stack trace shows where it was created, not where it
 * was thrown.
 */
sealed class Errors : Throwable() {
    /**
     * Error object signifying that there has been a network error.
     */
    object NetworkError : Errors()

    /**
     * Error signifying that a non-empty Input object was required.
     */
    object EmptyInputError : Errors()

    /**
     * Error signifying that non-empty results were required.
     */
    object EmptyResultsError : Errors()

    /**
     * Error signifying that a single result was required.
     */
    object SingleError : Errors()

    /**
     * Error signifying that a validation check failed.
     */
    object ValidationError : Errors()
}
