/*
 * Turns a scanned SMS result either into extras handed back to a caller or into a prompt to open a
 * messaging app. handle builds an `smsto:` SENDTO intent, with the recipients normalized by
 * getRecipients, and collects a non-empty body under "sms_body". When the action asks for a
 * result, the extras go back through onResultReturn. Otherwise a dialog lets the user open the
 * intent, or on cancel shows the raw scanned text through TextHandler.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medachat.utils.getDeviceCountry
import com.afollestad.materialdialogs.MaterialDialog
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.zxing.client.result.SMSParsedResult

object SmsHandler {

    /**
     * Parses each number with the device country as the default region, formats it as E.164, and
     * joins the results with ";". Any number that fails keeps its scanned text, so two unparseable
     * numbers "a" and "b" give "a;b".
     */
    private fun getRecipients(action: QrAction, smsParsedResult: SMSParsedResult) : String {

        val phoneUtil = PhoneNumberUtil.getInstance()
        val context = action.scannerFragment.context

        return smsParsedResult
                .numbers
                .map { x ->
                    try {
                        // Because this `!!` sits inside the try, a null context is caught below
                        // and the number is left as scanned.
                        val guessedCountry = getDeviceCountry(context!!)
                        phoneUtil.format(phoneUtil.parse(x, guessedCountry.toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.E164)
                    } catch (e: Exception) {
                        return@map x
                    }
                }.joinToString(";")
    }

    fun handle(action: QrAction, smsParsedResult: SMSParsedResult) {


        val context = action.scannerFragment.context
        // A null list counts as having no recipients, the same as an empty one, which yields a
        // bare `smsto:` URI.
        val hasRecipient = smsParsedResult.numbers?.isNotEmpty() == true
        val smsIntent: Intent =
                if (hasRecipient) {
                    val uri = Uri.parse("smsto:" + getRecipients(action, smsParsedResult))
                    Intent(Intent.ACTION_SENDTO, uri)
                } else {
                    val uri = Uri.parse("smsto:")
                    Intent(Intent.ACTION_SENDTO, uri)
                }

        val extras = bundleOf()
        if (smsParsedResult.body?.isNotEmpty() == true) {
            extras.putString("sms_body", smsParsedResult.body)
        }

        // In result mode, only the body and the result type name are returned; the intent and its
        // recipients are discarded.
        if (action.qrForResult) {
            extras.putString("qrResultType", smsParsedResult.type.name)
            action.onResultReturn(extras)
        } else {
            smsIntent.putExtras(extras)

            MaterialDialog(context!!).apply {
                message(R.string.qrHandlerSmsOpenPrompt)
                positiveButton(R.string.dialogOpen) {
                    context.startActivity(smsIntent)
                }
                negativeButton(R.string.dialogCancel) {
                    TextHandler.handle(action, smsParsedResult.displayResult, context.getString(R.string.qrHandlerSmsTitle))
                }
                // Touching outside the dialog does not dismiss it.
                cancelOnTouchOutside(false)
                show()
            }
        }
    }
}
