/*
 * Reads text starting with "MedaQr::Payment" as a purchase and returns null for anything else.
 */
package com.obmera.medaqr.custom.result

class PurchaseResultParser : CustomResultParser() {

    override fun parse(result: String): PurchaseParsedResult? {
        val stripped = result.trim { it <= ' ' }

        if (!stripped.startsWith("MedaQr::Payment")) {
            return null
        }

        // Keeps only the part after the last "::", so "MedaQr::Payment::77" gives "77".
        val purchaseId: String = stripped.split("::").last()

        return PurchaseParsedResult(purchaseId)
    }
}
