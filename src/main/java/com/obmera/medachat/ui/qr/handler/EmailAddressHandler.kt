/*
 * Handles a scanned email address in one of two ways: it returns the parsed fields as a Bundle to
 * a caller that asked for a result, or it offers an ACTION_SENDTO email intent. Each non-empty
 * subject, body and address list is copied into one bundle, and hasDetails records whether any of
 * them was present. That bundle is either returned with an added qrResultType key or copied into
 * the intent's extras. When nothing was filled in, or when the user cancels the prompt, the raw
 * display text goes to TextHandler instead.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.client.result.EmailAddressParsedResult

object EmailAddressHandler {

    fun handle(action: QrAction, emailAddressParsedResult: EmailAddressParsedResult) {
        val context = action.scannerFragment.context
        val intent = Intent(Intent.ACTION_SENDTO)
        // A bare "mailto:" URI limits matching apps to ones that handle mailto, and the recipients
        // travel as extras rather than in the URI.
        intent.data = Uri.parse("mailto:")
        val arguments = bundleOf()

        val subject = emailAddressParsedResult.subject
        val body = emailAddressParsedResult.body
        val tos = emailAddressParsedResult.tos
        val ccs = emailAddressParsedResult.cCs
        val bccs = emailAddressParsedResult.bcCs

        // This stays false only if all five fields are null or empty. For example, a result with
        // just one "to" address sets it in the tos branch.
        var hasDetails = false
        if(subject.isNullOrEmpty().not()) {
            arguments.putString(Intent.EXTRA_SUBJECT, subject)
            hasDetails= true
        }
        if(body.isNullOrEmpty().not()) {
            arguments.putString(Intent.EXTRA_TEXT, body)
            hasDetails = true
        }
        if(tos.isNullOrEmpty().not()) {
            arguments.putStringArray(Intent.EXTRA_EMAIL, tos)
            hasDetails = true
        }
        if(ccs.isNullOrEmpty().not()) {
            arguments.putStringArray(Intent.EXTRA_CC, ccs)
            hasDetails = true
        }
        if(bccs.isNullOrEmpty().not()) {
            arguments.putStringArray(Intent.EXTRA_BCC, bccs)
            hasDetails = true
        }

        // In for-result mode, only the non-empty fields plus the type name are returned, and no
        // intent or dialog is built.
        if(action.qrForResult) {
            arguments.putString("qrResultType", emailAddressParsedResult.type.name)
            action.onResultReturn(arguments)
            return
        }

        // The extras are copied only after the for-result branch has returned, so the qrResultType
        // key never reaches the email intent.
        intent.putExtras(arguments)

        if(hasDetails) {
            val dialog = MaterialDialog(context!!)
            dialog.message(R.string.qrHandlerEmailOpenPrompt)
            dialog.positiveButton (R.string.dialogOpen) {
                context.startActivity(intent)
            }
            dialog.negativeButton(R.string.dialogCancel) {
                val emailAddressString = emailAddressParsedResult.displayResult
                val emailAddressTitle = action.scannerFragment.getString(R.string.qrHandlerEmailTitle)
                TextHandler.handle(action, emailAddressString, emailAddressTitle)
            }
            // An outside touch does not dismiss the prompt, so the user has to choose Open or
            // Cancel.
            dialog.cancelOnTouchOutside(false)
            dialog.show()
        } else {
            val emailAddressString = emailAddressParsedResult.displayResult
            val emailAddressTitle = action.scannerFragment.getString(R.string.qrHandlerEmailTitle)
            TextHandler.handle(action , emailAddressString, emailAddressTitle)
        }
    }
}
