/*
 * Accepts trimmed text that is meda-invitation: followed by exactly 24 characters, which become
 * the invitation id.
 */
package com.obmera.medaqr.custom.result

internal class MedaInvitationResultParser : CustomResultParser() {

    override fun parse(result: String): MedaInvitationParsedResult? {
        val rawText = result.trim { it <= ' ' }

        if (rawText.startsWith(prefix)) {
            val id = prefix.length.let { if (it > 0) rawText.substring(it) else null }

            // The prefix is 16 characters, so the whole trimmed text must be 40 long.
            if (id == null || id.length != idLength)
                return null
            return MedaInvitationParsedResult(id)
        }

        return null

    }

    companion object {
        private val idLength = 24
        private val prefix = "meda-invitation:"
    }

}
