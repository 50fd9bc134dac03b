/*
 * Turns a scanned text into a typed result and reports it through the callback given to the
 * constructor. The text goes to the parser registry, and the type of the result picks a branch.
 * Each branch parses the same text again and casts that result to the class for its type before
 * calling onFound. Any type without a branch, including whatever the registry's fallback reports,
 * ends without calling the callback.
 */
package com.obmera.medaqr.custom

import com.obmera.medaqr.QrResultCallback
import com.obmera.medaqr.custom.result.AirTimeParsedResult
import com.obmera.medaqr.custom.result.CustomParsedResultType
import com.obmera.medaqr.custom.result.CustomResultParser
import com.obmera.medaqr.custom.result.MedaEventParsedResult
import com.obmera.medaqr.custom.result.MedaHuntParsedResult
import com.obmera.medaqr.custom.result.MedaInvitationParsedResult
import com.obmera.medaqr.custom.result.MedaUserParsedResult
import com.obmera.medaqr.custom.result.PurchaseParsedResult
import com.obmera.medaqr.custom.result.RedeemerParsedResult
import com.obmera.medaqr.custom.result.USSDParsedResult

class CustomQrResultHandler(private val callback: QrResultCallback) {

    /**
     * The cast in each branch holds only while the registry returns the class that matches the
     * type it reports; any other pairing throws ClassCastException.
     */
    fun handle(result: String) {
        // Only the type is kept here; the parsed object itself is rebuilt inside the chosen
        // branch.
        val resultType = CustomResultParser.parseResult(result).type

        when (resultType) {
            CustomParsedResultType.MEDA_USER -> {
                val parsed = CustomResultParser.parseResult(result) as MedaUserParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.MEDA_INVITATION -> {
                val parsed = CustomResultParser.parseResult(result) as MedaInvitationParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.MEDA_EVENT -> {
                val parsed = CustomResultParser.parseResult(result) as MedaEventParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.PURCHASE -> {
                val parsed = CustomResultParser.parseResult(result) as PurchaseParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.MEDA_HUNT -> {
                val parsed = CustomResultParser.parseResult(result) as MedaHuntParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.AIR_TIME -> {
                val parsed = CustomResultParser.parseResult(result) as AirTimeParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.MEDA_REDEEMER -> {
                val parsed = CustomResultParser.parseResult(result) as RedeemerParsedResult
                callback.onFound(parsed)
            }
            CustomParsedResultType.USSD -> {
                val parsed = CustomResultParser.parseResult(result) as USSDParsedResult
                callback.onFound(parsed)
            }
            else -> {
            }
        }
    }
}
