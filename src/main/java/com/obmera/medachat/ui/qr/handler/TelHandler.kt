/*
 * Handles a scanned telephone QR result by first trying to turn the number into Ethiopian (+251)
 * digits, and that outcome decides the flow. In result mode the number goes straight back to the
 * caller in a bundle. Otherwise a dialog offers either a Birr transfer through MedaPayGate or the
 * dialer, or only the dialer when the number could not be converted. Each dialog's cancel button
 * passes the number to TextHandler, so it is still shown as text. Every path reads the scanner
 * fragment's context with a non-null assertion, so the fragment must be attached.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.Intent
import android.net.Uri
import android.text.InputType
import androidx.core.os.bundleOf
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medachat.utils.getDeviceCountry
import com.obmera.medapay.ui.MedaPayGate
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.zxing.client.result.TelParsedResult
import java.util.Locale

object TelHandler {
    /**
     * Opens the dialer with the E.164 form of the number. The number is parsed with the device's
     * country as the default region, so a number written without a country code is resolved
     * against that region. If parsing throws, the raw string is used unchanged.
     */
    private fun dialIntent(action: QrAction, number: String) = action.run {
        val context = scannerFragment.context!!
        val intent = Intent(Intent.ACTION_DIAL)

        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            val phoneNumber = phoneUtil.parse(number, getDeviceCountry(context).uppercase(Locale.getDefault()))
            intent.data = Uri.parse("tel:${phoneUtil?.format(
                phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.E164,
            )!!}")
        } catch (e: Exception) {
            intent.data = Uri.parse("tel:$number")
        }

        context.startActivity(intent)
    }

    /**
     * Asks for an amount in a numeric field that cannot be left empty. On submit it starts a
     * MedaPayGate transfer from the current user to the number, which arrives as bare digits with
     * the country code and no plus sign.
     */
    private fun pay(action: QrAction, number: Long): Unit = action.run {
        val context = scannerFragment.context!!

        MaterialDialog(context).show {
            title(R.string.qrHandlerTelActionBirrTransfer)
            input(
                hintRes = R.string.qrHandlerTelActionBirrTransferFieldPlaceholder,
                inputType = InputType.TYPE_CLASS_NUMBER,
                allowEmpty = false,
            ) { _, text ->
                val compatId = userInfo.compatId
                // Joins the sender's compatId, the receiver number and the current time in
                // milliseconds, so repeated transfers to the same number differ by their
                // timestamp.
                val transactionID = "${compatId}_${number}_${System.currentTimeMillis()}"
                MedaPayGate(
                    MedaPayGate.Builder()
                        .forNonMedaUser(
                            senderUUID = compatId,
                            recieverPhoneNumber = number,
                            amount = text.toString().toDouble(),
                        )
                        .setLang(LocaleHelper.getLanguage())
                        .setTransactionID(transactionID)
                        .setSource("qr")
                        .build(),
                ).init(this@run.scannerFragment, true)
            }
            positiveButton(R.string.qrHandlerTelActionBirrTransferPay)
            // Cancelling shows the number as text instead, putting back the plus sign that
            // conversion dropped.
            negativeButton(R.string.dialogCancel) { _ ->
                TextHandler.handle(this@run, "+$number", context.getString(R.string.qrHandlerTelTitle))
            }
            cancelOnTouchOutside(false)
        }
    }

    fun handle(action: QrAction, telParsedResult: TelParsedResult): Unit = action.run {
        val number = telParsedResult.number
        // Written only by toETNumber; every later branch tests whether it is above 0 to pick the
        // Ethiopian flow.
        var etNumber = 0L

        // Normalises the scanned number to the digits of an Ethiopian (+251) number; etNumber stays 0 otherwise.
        fun toETNumber(number: String?) {
            number ?: return
            if (number.isNotEmpty()) {
                // Allows an optional plus with digits and spaces, an optional three-digit or
                // bracketed area code, then digits that may each be preceded by a hyphen or a
                // space.
                val regex = "^([+]?[\\s0-9]+)?(\\d{3}|[(]?[0-9]+[)])?([-]?[\\s]?[0-9])+\$".toRegex()
                if (regex.matches(number)) {
                    // Example: "0911 234 567" keeps the digits 0911234567, and dropping the
                    // leading zeros gives 911234567.
                    var num =
                        number.replace("[^0-9]".toRegex(), "").replaceFirst("^0+(?!$)".toRegex(), "")
                    num = num.trim { it <= ' ' }
                    // The length is checked before any prefix is added, so it counts only the
                    // scanned digits after leading zeros are removed; the 9-digit example passes.
                    if (num.length in 9..13) {
                        // All non-digits were removed above, so num never starts with a plus here;
                        // the example becomes +251911234567.
                        if (!num.startsWith("+251")) {
                            num = if (num.startsWith("251")) {
                                "+$num"
                            } else {
                                "+251$num"
                            }
                        }

                        // Parsing without a default region depends on the plus now present. The
                        // international format reduced to digits gives 251911234567 for the
                        // example, and a parse failure leaves 0.
                        etNumber = try {
                            PhoneNumberUtil.getInstance().parse(num, null).run {
                                PhoneNumberUtil.getInstance()
                                    .format(this, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                                    .replace(
                                        "[^0-9]".toRegex(),
                                        "",
                                    )
                                    .toLong()
                            }
                        } catch (e: java.lang.Exception) {
                            0
                        }
                    }
                }
            }
        }
        if (number.isNullOrEmpty()) return
        toETNumber(number)

        // In result mode no dialog is shown. The caller gets the converted digits with tel_et
        // true, or the scanned string unchanged with tel_et false, and handling stops.
        if (qrForResult) {
            bundleOf("qrResultType" to telParsedResult.type.name).let {
                if (etNumber > 0) {
                    it.putString("tel", etNumber.toString())
                    it.putBoolean("tel_et", true)
                } else {
                    it.putString("tel", number)
                    it.putBoolean("tel_et", false)
                }
                onResultReturn(it)
                return
            }
        }

        val context = scannerFragment.context!!
        // For a converted number, index 0 starts a transfer with the bare digits and index 1 dials
        // them with a plus restored. Cancelling shows the scan's display text.
        if (etNumber > 0) {
            MaterialDialog(context).show {
                title(R.string.qrHandlerTelActionChooserTitle)
                listItems(
                    items = listOf(
                        context.getString(R.string.qrHandlerTelActionBirrTransfer),
                        context.getString(R.string.qrHandlerTelActionDial),
                    ),
                ) { d, index, _ ->
                    when (index) {
                        0 -> {
                            d.dismiss()
                            pay(this@run, etNumber)
                        }

                        1 -> {
                            d.dismiss()
                            dialIntent(this@run, "+$etNumber")
                        }
                    }
                }
                negativeButton(R.string.dialogCancel) { _ ->
                    TextHandler.handle(this@run, telParsedResult.displayResult, context.getString(R.string.qrHandlerTelTitle))
                }
                cancelOnTouchOutside(false)
            }
        } else {
            // Without a converted number only dialing is offered, using the scanned string, which
            // dialIntent still tries to format with the device's region.
            MaterialDialog(context).show {
                message(R.string.qrHandlerTelActionDialOpenPrompt)
                positiveButton(R.string.dialogOpen) { _ ->
                    dialIntent(this@run, number)
                }
                negativeButton(R.string.dialogCancel) { _ ->
                    TextHandler.handle(this@run, telParsedResult.displayResult, context.getString(R.string.qrHandlerTelTitle))
                }
                cancelOnTouchOutside(false)
            }
        }
    }
}
