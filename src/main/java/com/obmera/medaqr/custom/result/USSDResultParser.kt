/*
 * Recognises USSD codes in scanned text and returns null for anything else.
 */
package com.obmera.medaqr.custom.result

class USSDResultParser : CustomResultParser() {
    override fun parse(result: String): CustomParsedResult? {
        val stripped = result.trim { it <= ' ' }

        // The code needs a leading "*", a trailing "#", at least one digit, and only digits, "*"
        // or "#" in between; "*123#" matches, but "*#" does not.
        return if (stripped.matches(Regex("^\\*[0-9\\*#]*[0-9]+[0-9\\*#]*#$"))) {
            USSDParsedResult(stripped)
        } else {
            null
        }
    }
}
