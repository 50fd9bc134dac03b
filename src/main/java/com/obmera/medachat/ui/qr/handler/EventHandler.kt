/*
 * Handles a scanned event result. In for-result mode it returns a bundle holding only the result
 * type name. Otherwise it shows a long toast with fixed text, using the application instance as
 * context.
 */
package com.obmera.medachat.ui.qr.handler

import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.MedaEventParsedResult

object EventHandler {

    fun handle(action: QrAction, eventParsedResult: MedaEventParsedResult) {
        if(action.qrForResult) {
            val arguments = bundleOf("qrResultType" to eventParsedResult.type.name)
            action.onResultReturn(arguments)
            return
        }

        Toast.makeText(MedaApplication.INSTANCE,
            "Meda Event",
            Toast.LENGTH_LONG)
            .show()
    }
}
