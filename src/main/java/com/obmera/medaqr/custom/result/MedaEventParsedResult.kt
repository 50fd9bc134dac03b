/*
 * Event result with no fields; its display text is always empty.
 */
package com.obmera.medaqr.custom.result

class MedaEventParsedResult protected constructor() :
    CustomParsedResult(CustomParsedResultType.MEDA_EVENT) {

    override val displayResult: String
        get() = buildString {
        }
}
