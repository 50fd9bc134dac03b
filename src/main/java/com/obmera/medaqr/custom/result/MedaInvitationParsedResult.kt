/*
 * Invitation result; its display is the fixed label meda invitation and, on the next line, the id
 * when it is not empty.
 */
package com.obmera.medaqr.custom.result

class MedaInvitationParsedResult(val invitationId: String) :
    CustomParsedResult(CustomParsedResultType.MEDA_INVITATION) {

    override val displayResult: String
        get() {
            val result = StringBuilder()
            maybeAppend("meda invitation", result)
            maybeAppend(invitationId, result)
            return result.toString()
        }

}
