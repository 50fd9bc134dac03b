/*
 * Holds the verification code from an "EventRedeemer::" scan, tagged MEDA_REDEEMER, and displays
 * that code as it is.
 */
package com.obmera.medaqr.custom.result

class RedeemerParsedResult internal constructor(
    val verificationCode: String
) : CustomParsedResult(
    CustomParsedResultType.MEDA_REDEEMER,
) {
    override val displayResult: String get() {
        val result = StringBuilder()
        result.append(verificationCode)
        return result.toString()
    }
}
