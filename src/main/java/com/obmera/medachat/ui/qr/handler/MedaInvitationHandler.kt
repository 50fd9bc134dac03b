/*
 * Handles a scanned invitation. For-result callers get a bundle with the type name and the
 * invitation id. Otherwise only a long toast with fixed text is shown, and the id goes unused.
 */
package com.obmera.medachat.ui.qr.handler

import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.MedaInvitationParsedResult

object MedaInvitationHandler {

    fun handle(action: QrAction, medaInvitationParsedResult: MedaInvitationParsedResult) {
        val invitationId = medaInvitationParsedResult.invitationId

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to medaInvitationParsedResult.type.name,
                "invitationId" to invitationId
            )
            action.onResultReturn(arguments)
            return
        }

        // The application instance serves as toast context, so no fragment context is read here.
        Toast.makeText(MedaApplication.INSTANCE,
            "Meda Invitation",
            Toast.LENGTH_LONG)
            .show()
    }
}
