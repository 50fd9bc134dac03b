/*
 * Holds a USSD code matched by USSDResultParser, tagged USSD, and displays the code exactly as
 * scanned.
 */
package com.obmera.medaqr.custom.result

class USSDParsedResult internal constructor(
    val ussdCode: String
) : CustomParsedResult(
    CustomParsedResultType.USSD,
) {

    override val displayResult: String get() {
        val result = StringBuilder()
        result.append(ussdCode)
        return result.toString()
    }
}
