/*
 * Accepts trimmed text that starts with AIR-TIME: and builds a result from its PIN-NUMBER: field.
 * That field must be present and non-empty after trimming, or the parser returns null.
 */
package com.obmera.medaqr.custom.result

class AirTimeResultParser : CustomResultParser() {

    override fun parse(result: String): CustomParsedResult? {
        val rawText = result.trim { it <= ' ' }
        if (!rawText.startsWith(AIR_TIME_PRE)) {
            return null
        }
        val pinNumber =
            matchSinglePrefixedField(PIN_NUMBER_PREFIX, rawText, ';', true)
                ?: return null
        return AirTimeParsedResult(pinNumber)
    }

    companion object {
        private const val AIR_TIME_PRE = "AIR-TIME:"
        private const val PIN_NUMBER_PREFIX = "PIN-NUMBER:"
    }
}
