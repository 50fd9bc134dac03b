/*
 * Carries the purchase id found by PurchaseResultParser and shows it unchanged as its display
 * text.
 */
package com.obmera.medaqr.custom.result

class PurchaseParsedResult(val purchaseId: String) : CustomParsedResult(
    CustomParsedResultType.PURCHASE,
) {
    override val displayResult: String get() {
        val result = StringBuilder()
        result.append(purchaseId)
        return result.toString()
    }
}
