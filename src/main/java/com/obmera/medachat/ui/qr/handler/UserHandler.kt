/*
 * Handles a scanned user QR code in one of three ways. If the scanner was opened to return a
 * result, the code packs the code type, user ID and phone number into a bundle for the caller. If
 * the scanned ID matches the scanner user's own compatId, it shows a toast and resumes scanning.
 * Otherwise it shows a chooser whose single entry opens an amount dialog, and that dialog starts a
 * MedaPayGate payment. Cancel in either dialog resumes scanning.
 */
package com.obmera.medachat.ui.qr.handler

import android.text.InputType
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medapay.ui.MedaPayGate
import com.obmera.medaqr.custom.result.MedaUserParsedResult
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems

object UserHandler {
    /**
     * Asks for an amount with a digits-only input that cannot be submitted empty, then starts a
     * payment from the scanner user (compatId) to medaId.
     */
    internal fun pay(action: QrAction, medaId: Int) {
        MaterialDialog(action.scannerFragment.context!!).show {
            title(R.string.qrHandlerUserActionBirrTransfer)
            input(
                hintRes = R.string.qrHandlerUserActionBirrTransferFieldPlaceholder,
                inputType = InputType.TYPE_CLASS_NUMBER,
                allowEmpty = false
            ) { _, text ->
                val compatId = action.userInfo.compatId

                // Joins payer, payee and current epoch millis, so payer 12 paying 34 gives
                // "12_34_<millis>", which differs for each attempt made in a different
                // millisecond.
                val transactionID = "${compatId}_${medaId}_${System.currentTimeMillis()}"
                val pay = MedaPayGate.Builder()
                    .forMedaUser(compatId, medaId, text.toString().toDouble())
                    .setLang(LocaleHelper.getLanguage())
                    .setTransactionID(transactionID)
                    .setSource("qr")
                    .build()

                // forResult = true sends the payment outcome back to the scanner fragment.
                MedaPayGate(pay).init(fragment = action.scannerFragment, forResult = true)
            }
            positiveButton(R.string.qrHandlerUserActionBirrTransferPay)
            negativeButton(R.string.dialogCancel) {
                // go back
                action.onRefreshScanner()
            }
            // Touching outside does not close the dialog, so the user must choose Pay or Cancel.
            cancelOnTouchOutside(false)
        }
    }

    fun handle(action: QrAction, userParsedResult: MedaUserParsedResult) {
        val context = action.scannerFragment.context

        val userId = userParsedResult.userId
        val phoneNumber = userParsedResult.phoneNumber

        // qr action request, return the result to the caller and exit!
        if (action.qrForResult) {
            action.onResultReturn(
                bundleOf(
                    "qrResultType" to userParsedResult.type.name,
                    "userId" to userId,
                    "phoneNumber" to phoneNumber
                )
            )
            // Returning here skips the self-check and the dialogs entirely.
            return
        }

        // A user's own code cannot be a payment target, so it is rejected before any dialog opens.
        if (userId == action.userInfo.compatId) {
            // oops, it's one of the scanner user's QR codes
            Toast.makeText(
                MedaApplication.INSTANCE,
                context!!.getString(R.string.qrHandlerUserYourQrCode),
                Toast.LENGTH_LONG
            ).show()
            action.onRefreshScanner()
        } else {
            // open a dialog to choose what action to do with the scanned ID
            MaterialDialog(context!!).show {
                title(R.string.qrHandlerUserActionChooserTitle)
                listItems(
                    items = listOf(
                        context.getString(R.string.qrHandlerUserActionBirrTransfer)
                    )
                ) { dialog, index, _ ->
                    when (index) {
                        // Index 0 is the only entry (Birr transfer); the chooser is dismissed
                        // first so the amount dialog is not stacked on it.
                        0 -> {
                            dialog.dismiss()
                            pay(action, userId)
                        }
                    }
                }
                negativeButton(R.string.dialogCancel) {
                    // go back
                    action.onRefreshScanner()
                }
                cancelOnTouchOutside(false)
            }
        }
    }
}
