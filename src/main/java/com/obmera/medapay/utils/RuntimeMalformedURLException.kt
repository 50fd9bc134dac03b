package com.obmera.medapay.utils

/** Similar to [MalformedURLException], but is a runtime exception.  */
class RuntimeMalformedURLException(cause: Throwable) : RuntimeException(cause) {

    /**
     * Returning null skips the stack walk, which makes construction cheaper. The wrapped cause
     * still keeps its own trace.
     */
    override fun fillInStackTrace(): Throwable? {
        // Skip capturing the stack trace.
        return null
    }
}
