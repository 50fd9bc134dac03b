package com.obmera.medaqr

import com.obmera.medaqr.custom.CustomQrResultHandler
import com.obmera.medaqr.custom.result.CustomParsedResultType
import com.obmera.medaqr.custom.result.CustomResultParser
import com.obmera.medaqr.global.GlobalQrResultHandler
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser

/**
 * Utility for handling QR results
 *
 */
object QrResultHandler {
    // The QR results are not read by the library. You're expected to
    // override QrResultCallback where you can handle any success or error

    /**
     * Checks if the result is a custom Meda URI scheme
     */
    private fun isCustomResult(result: Result): Boolean {
        // The text is parsed again on every call. MEDA_UNKNOWN means the text is not a custom
        // scheme.
        return CustomResultParser.parseResult(result.text).type != CustomParsedResultType.MEDA_UNKNOWN
    }

    /**
     * Get the QR result type
     *
     * @param result Qr result
     *
     */
    fun getQrResultType(result: Result): String? {
        // The custom type name takes precedence, and the standard parser is the fallback.
        return getCustomResultType(result) ?: getStandardResultType(result)
    }

    /**
     * Get the result type as a string
     */
    private fun getStandardResultType(result: Result) = ResultParser.parseResult(result).type.name

    /**
     * Get the custom result type. Returns null if not defined
     */
    private fun getCustomResultType(result: Result): String? {
        val type = CustomResultParser.parseResult(result.text).type
        return if (type != CustomParsedResultType.MEDA_UNKNOWN) type.name else null
    }

    /**
     * Handles QR code result via the [QrResultCallback].
     *
     * @param result Result of Qr scan
     * @param callback QR result callback
     *
     */
    fun handle(result: Result, callback: QrResultCallback) {
        // Custom schemes are checked first, so a custom result never reaches the standard handler.
        when(isCustomResult(result)) {
            true -> {
                when {
                    else -> handleCustomResult(result, callback)
                }
            }
            else -> handleStandardResult(result, callback)
        }
    }

    /**
     *  To check if the qr [result] matches the [qrExpectation]
     */
    fun hasMatch(result: Result, qrExpectation: QrExpectation): Boolean =
            matchesCustomExpectation(result, qrExpectation) || matchesStandardExpectation(result, qrExpectation)

    /**
     * Handles QR code result. Gives the top priority to custom QR results followed by the standard QR results.
     * Use this instead of [handle] if you want to use the QR scanner to verify certain QR types and reject the rest.
     *
     * @param result Result of Qr scan
     * @param expectations Expectations as defined at [QrExpectation]
     * @param qrExpectationCallback Callback for handling mismatch
     * @param callback QR result call back
     *
     */
    fun handle(result: Result, expectations: Array<QrExpectation>, qrExpectationCallback: QrExpectationCallback,
               callback: QrResultCallback) {
        // Both loops always run. A result that matches a custom and a standard expectation is
        // handled by both handlers.
        var matchFound = false
        // Checks if the QR is a custom Meda URI scheme and there is a matching expectation
        for (expectation in expectations) {
            // The match is by name, so a CustomParsedResultType constant must share its name with
            // a QrExpectation constant to be accepted.
            if (matchesCustomExpectation(result, expectation)) {
                handleCustomResult(result, callback)
                matchFound = true
                break
            }
        }

        // Checks if the QR is a standard QR and there is a matching expectation
        for (expectation in expectations) {
            // ZXing type names are compared the same way; e.g. a TEL result matches
            // QrExpectation.TEL.
            if (matchesStandardExpectation(result, expectation)) {
                handleStandardResult(result, callback)
                matchFound = true
                break
            }
        }

        // This runs only when neither loop matched. An empty expectations array always ends here.
        if (!matchFound)
            qrExpectationCallback.onExpectationNotFound()
    }

    /**
     * Matches the result against the [expectation] to check if it is a standard QR result
     */
    private fun matchesStandardExpectation(result: Result, expectation: QrExpectation): Boolean {
        // The result is parsed again for each expectation checked.
        return ResultParser.parseResult(result).type.toString() == expectation.toString()
    }

    /**
     * Matches the result against the [expectation] to check if it is a custom QR result
     */
    private fun matchesCustomExpectation(result: Result, expectation: QrExpectation): Boolean {
        return CustomResultParser.parseResult(result.text).type.toString() == expectation.toString()
    }

    /**
     * Handle standard QR results
     */
    private fun handleStandardResult(result: Result, callback: QrResultCallback) {
        GlobalQrResultHandler(callback).handle(result)
    }

    /**
     * Handler for custom QR results
     */
    private fun handleCustomResult(result: Result, callback: QrResultCallback) {
        // The custom handler gets only the raw text, while the standard handler gets the whole
        // Result.
        CustomQrResultHandler(callback).handle(result.text)
    }
}
