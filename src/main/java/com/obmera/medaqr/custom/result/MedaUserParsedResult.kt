/*
 * User result carrying an id and a phone number; its display shows only the id.
 */
package com.obmera.medaqr.custom.result

class MedaUserParsedResult(
    val userId: Int, val phoneNumber: String,
) : CustomParsedResult(CustomParsedResultType.MEDA_USER) {



    override val displayResult: String
        get() = buildString {
            append(userId)
        }
}
