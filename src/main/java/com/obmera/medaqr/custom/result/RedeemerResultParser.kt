/*
 * Accepts text beginning with "EventRedeemer::" and wraps the rest in a RedeemerParsedResult; any
 * other text gives null.
 */
package com.obmera.medaqr.custom.result

internal class RedeemerResultParser : CustomResultParser() {

    override fun parse(result: String): CustomParsedResult? {
        val stripped = result.trim { it <= ' ' }

        if (!stripped.startsWith("EventRedeemer::")) {
            return null
        }

        // Every occurrence of the prefix is removed, not only the leading one.
        val verificationCode = stripped.replace("EventRedeemer::", "")
        return RedeemerParsedResult(verificationCode)
    }
}
