/*
 * A result tagged MEDA_UNKNOWN whose display text is always "Unknown".
 */
package com.obmera.medaqr.custom.result

class UnknownParsedResult : CustomParsedResult(CustomParsedResultType.MEDA_UNKNOWN) {
    override val displayResult: String get() = "Unknown"
}
