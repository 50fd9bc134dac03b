/*
 * Air-time result whose display text is just the PIN number it carries.
 */
package com.obmera.medaqr.custom.result

class AirTimeParsedResult(val pinNumber: String) :
    CustomParsedResult(CustomParsedResultType.AIR_TIME) {

    override val displayResult: String
        get() = buildString {
            append(pinNumber)
        }
}
