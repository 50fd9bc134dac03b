/*
 * Turns a scanned USSD code into either a returned result or a dialed call. handle is the entry
 * point: in result mode it returns a bundle, otherwise it shows a confirmation dialog. Its OK
 * button leads to call, and its Cancel button shows the scan as plain text through TextHandler.
 * call asks for CALL_PHONE before dialing, and can ask again from its own denial dialog.
 */
package com.obmera.medachat.ui.qr.handler

import android.Manifest
import android.content.Context
import android.net.Uri
import android.text.Html
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.USSDParsedResult
import com.afollestad.materialdialogs.MaterialDialog
import android.content.Intent

object USSDHandler {

    fun call(
        action: QrAction,
        context: Context,
        ussd: String
    ) {
        // '#' must be percent-encoded in a tel: URI, otherwise it is treated as a fragment
        val encodedHash = Uri.encode("#")
        // For example "*123#" becomes "*123%23"; retries pass the raw ussd, so it is never encoded
        // twice.
        val encodedUSSD = ussd.replace("#", encodedHash)
        EzPermission
            .with(context)
            .permissions(Manifest.permission.CALL_PHONE)
            .request { granted, denied, permanentlyDenied ->
                if (granted.size == 1) {
                    val uri = Uri.parse("tel:${encodedUSSD}")
                    val intent = Intent(Intent.ACTION_CALL, uri)

                    action.scannerFragment.startActivity(intent)
                } else if (denied.isNotEmpty()) {
                    MaterialDialog(context).apply {
                        title(R.string.qrHandlerUSSDPhonePermissionDeniedTitle)
                        message(R.string.qrHandlerUSSDPhonePermissionDeniedMessage)
                        // Allow reruns call with the raw code, which asks for the permission
                        // again.
                        positiveButton(R.string.dialogAllow) { call(action, context, ussd) }
                        negativeButton(R.string.dialogCancel) { }
                    }.show()
                } else if (permanentlyDenied.isNotEmpty()) {
                    // When the system will not ask again, no dialog is shown, only a toast.
                    Toast.makeText(
                        MedaApplication.INSTANCE,
                        context.getString(R.string.qrHandlerUSSDPhonePermissionDeniedMessage),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    fun handle(
        action: QrAction,
        ussdParsedResult: USSDParsedResult
    ) {
        val context = action.scannerFragment.context
        val ussdCode = ussdParsedResult.ussdCode
        // In result mode the code is returned in the bundle and no dialog or call happens.
        if (action.qrForResult) {
            action.onResultReturn(
                bundleOf(
                    "qrResultType" to ussdParsedResult.type.name,
                    "ussdCode" to ussdCode
                )
            )
        } else {
            MaterialDialog(context!!).apply {
                title(R.string.qrHandlerUSSDTitle)
                // The escaped code replaces the {ussdCode} placeholder in bold on a new line, so
                // characters like < show as text.
                message(text =
                Html.fromHtml(
                    context.getText(R.string.qrHandlerUSSDPrompt)
                        .toString()
                        .replace(
                            "{ussdCode}",
                            "<br/><b>${Html.escapeHtml(ussdCode)}</b>"
                        )
                )
                )
                positiveButton(R.string.dialogOk) { call(action, context, ussdCode)  }
                negativeButton(R.string.dialogCancel) {
                    // Cancel shows the scan's display text under the USSD title instead of just
                    // closing.
                    TextHandler.handle(
                        action,
                        ussdParsedResult.displayResult,
                        context.getString(R.string.qrHandlerUSSDTitle)
                    )
                }
                // The dialog only closes through OK or Cancel.
                cancelOnTouchOutside(false)
            }.show()
        }
    }
}
