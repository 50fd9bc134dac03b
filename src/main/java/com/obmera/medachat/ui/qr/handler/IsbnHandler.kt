/*
 * Handles a scanned ISBN. For-result callers get the type name and the ISBN string. Otherwise a
 * one-entry map, keyed and titled with the literal "ISBN", is passed to TextHandler.
 */
package com.obmera.medachat.ui.qr.handler

import androidx.core.os.bundleOf
import com.obmera.medachat.ui.qr.QrAction
import com.google.zxing.client.result.ISBNParsedResult

object IsbnHandler {

    fun handle(action: QrAction, isbnParsedResult: ISBNParsedResult) {
        val isbn = isbnParsedResult.isbn

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to isbnParsedResult.type.name,
                "isbn" to isbn
            )
            action.onResultReturn(arguments)
            return
        }

        val isbnMap = HashMap<String, String>()
        isbnMap["ISBN"] = isbn
        TextHandler.handle(action, isbnMap, "ISBN")
    }
}
