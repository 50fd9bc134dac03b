/*
 * Event parser that returns null for every input, so parseResult moves on.
 */
package com.obmera.medaqr.custom.result

internal class MedaEventParser : CustomResultParser() {

    override fun parse(result: String): MedaEventParsedResult? {
        return null
    }

}
