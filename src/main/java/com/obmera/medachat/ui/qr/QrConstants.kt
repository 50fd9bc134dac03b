package com.obmera.medachat.ui.qr

/**
 * Holds string keys for the QR result expectation, the for-result flag and the not-found message.
 */
class QrConstants {
    companion object {
        const val QR_RESULT_EXPECTATION = "qrExpectation"
        const val QR_FOR_RESULT = "qrForResult"
        const val QR_EXPECTATION_NOT_FOUND_MESSAGE = "qrExpectationNotFoundMessage"
    }
}
