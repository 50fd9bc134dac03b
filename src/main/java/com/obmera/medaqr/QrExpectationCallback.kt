package com.obmera.medaqr

/**
 * QR Expectation callback
 *
 */
interface QrExpectationCallback {
    /**
     * Called when the scanned QR matches none of the given expectations
     */
    fun onExpectationNotFound()
}
