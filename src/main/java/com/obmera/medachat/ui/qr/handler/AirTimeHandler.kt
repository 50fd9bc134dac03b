/*
 * Handles a scanned airtime voucher. When the scanner was opened for a result, it returns only the
 * result type and the voucher digits. Otherwise a voucher that is not all digits is shown as plain
 * text. A numeric voucher gets a chooser: recharge the user's own number, or gift it to a number
 * typed into a second dialog. Both choices lead to recharge, which asks for call permission before
 * dialing a USSD code, and cancelling any dialog falls back to the text view.
 */
package com.obmera.medachat.ui.qr.handler

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.AirTimeParsedResult
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems

object AirTimeHandler {

  /**
   * The pin check comes after the result-mode check, so a caller waiting for a result gets the
   * voucher even when it is not numeric.
   */
  fun handle(action: QrAction, airTimeParsedResult: AirTimeParsedResult) {
    val context = action.scannerFragment.context
    val pinNumber = airTimeParsedResult.pinNumber
    if (action.qrForResult) {
      action.onResultReturn(
        bundleOf(
          "qrResultType" to airTimeParsedResult.type.name,
          "airTimeVoucherNumber" to pinNumber
        )
      )
    } else if (!isUssdArgument(pinNumber)) {
      // A voucher like "AB12" cannot be put into a USSD code, so it is only displayed.
      TextHandler.handle(
        action,
        airTimeParsedResult.displayResult,
        context!!.getString(R.string.qrHandlerAirTimeTitle)
      )
    } else {
      // Item index 0 recharges the user's own number and index 1 opens the gift input, matching
      // the order of the list below.
      MaterialDialog(context!!).show {
        title(R.string.qrHandlerAirTimeChooserTitle)
        listItems(items = listOf(
          context.getString(R.string.qrHandlerAirTimeActionMe),
          context.getString(R.string.qrHandlerAirTimeActionGift)
        )) { dialog, which, _ ->
          when (which) {
            0 -> {
              dialog.dismiss()
              // The user's preferred username serves as the phone number for a self recharge.
              val myPhone = action.userInfo.preferredUsername.toString()
              recharge(action, context, airTimeParsedResult.pinNumber, myPhone, myPhone = true)
            }
            1 -> {
              dialog.dismiss()
              insertPhoneNumber(action, context, airTimeParsedResult)
            }
          }
        }
        negativeButton(R.string.dialogCancel) {
          TextHandler.handle(
            action,
            airTimeParsedResult.displayResult,
            context.getString(R.string.qrHandlerAirTimeTitle)
          )
        }
        // Touching outside does not dismiss the dialog, so it only closes through a list choice or
        // Cancel.
        cancelOnTouchOutside(false)
      }
    }
  }

  /**
   * "1234" passes, while "12a4", "" and null fail.
   */
  private fun isUssdArgument(value: String?): Boolean =
    value != null && value.isNotEmpty() && value.all { it in '0'..'9' }

  /**
   * The numeric input with allowEmpty false keeps the recharge button disabled while the field is
   * empty.
   */
  private fun insertPhoneNumber(
    action: QrAction,
    context: Context,
    airTimeParsedResult: AirTimeParsedResult
  ) {
    MaterialDialog(context).show {
      title(R.string.qrHandlerAirTimeActionGift)
      input(
        hintRes = R.string.qrHandlerAirTimeActionGiftPlaceholder,
        inputType = InputType.TYPE_CLASS_NUMBER,
        allowEmpty = false
      ) { _, inputText ->
        recharge(
          action,
          context,
          airTimeParsedResult.pinNumber,
          inputText.toString(),
          myPhone = false
        )
      }
      positiveButton(R.string.qrHandlerAirTimeActionGiftRecharge)
      negativeButton(R.string.dialogCancel) {
        TextHandler.handle(
          action,
          airTimeParsedResult.displayResult,
          context.getString(R.string.qrHandlerAirTimeTitle)
        )
      }
      cancelOnTouchOutside(false)
    }
  }

  private fun recharge(
    action: QrAction,
    context: Context,
    pinNumber: String,
    phoneNumber: String,
    myPhone: Boolean
  ) {
    // Repeats the digit check because this is also the retry entry point from the permission
    // dialog.
    if (!isUssdArgument(pinNumber)) return
    // USSD recharge code: own number, or voucher gifted to another number
    val content = if (myPhone) {
      "*805*$pinNumber${Uri.encode("#")}"
    } else {
      "*805*$pinNumber*$phoneNumber${Uri.encode("#")}"
    }
    // For pin 1234 the code is "*805*1234%23" for the user's own number and "*805*1234*0912%23"
    // when gifting to 0912; the "#" is encoded so the tel URI does not read it as a fragment.
    EzPermission.with(context)
      .permissions(Manifest.permission.CALL_PHONE)
      .request { granted, denied, permanentlyDenied ->
        when {
          // Only one permission is requested, so a size of 1 means it was granted.
          granted.size == 1 -> {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$content"))
            action.scannerFragment.startActivity(intent)
          }
          // Choosing Allow calls recharge again, which requests the permission once more.
          denied.isNotEmpty() -> {
            MaterialDialog(context).show {
              title(R.string.qrHandlerAirTimePhonePermissionDeniedTitle)
              message(R.string.qrHandlerAirTimePhonePermissionDeniedMessage)
              positiveButton(R.string.dialogAllow) {
                recharge(action, context, pinNumber, phoneNumber, myPhone)
              }
              negativeButton(R.string.dialogCancel) {

              }
            }
          }
          permanentlyDenied.isNotEmpty() -> {
            Toast.makeText(
              MedaApplication.INSTANCE,
              context.getString(R.string.qrHandlerAirTimePhonePermissionDeniedMessage),
              Toast.LENGTH_LONG
            ).show()
          }
        }
      }
  }
}
