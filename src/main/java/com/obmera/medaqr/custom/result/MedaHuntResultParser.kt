/*
 * Accepts trimmed text that starts with MEDA-HUNT: and builds a hunt result from its ID: and INFO:
 * fields.
 */
package com.obmera.medaqr.custom.result

internal class MedaHuntResultParser : CustomResultParser() {

    override fun parse(result: String): MedaHuntParsedResult? {
        val rawText = result.trim { it <= ' ' }
        if (!rawText.startsWith(MEDA_HUNT_PRE)) {
            return null
        }

        // A missing or empty ID rejects the text; INFO is optional and may stay null.
        val id = matchSinglePrefixedField(ID_PREFIX, rawText, ';', true) ?: return null

        val info = matchSinglePrefixedField(INFO_PREFIX, rawText, ';', true)

        return MedaHuntParsedResult(id, info)
    }

    companion object {
        private const val MEDA_HUNT_PRE = "MEDA-HUNT:"
        private const val ID_PREFIX = "ID:"
        private const val INFO_PREFIX = "INFO:"
    }

}
