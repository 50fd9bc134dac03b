/*
 * Hunt result holding a required id and optional info; its display shows the id, then the info on
 * its own line when present.
 */
package com.obmera.medaqr.custom.result

class MedaHuntParsedResult(
    val id: String,
    val info: String?
) : CustomParsedResult(CustomParsedResultType.MEDA_HUNT) {

    override val displayResult: String
        get() {
            val result = StringBuilder()
            result.append(id)
            maybeAppend(info, result)
            return result.toString()
        }

}
