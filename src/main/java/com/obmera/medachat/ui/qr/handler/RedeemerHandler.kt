/*
 * Sends the host activity's navigation graph from the QR scanner to the event redeemer screen,
 * passing the scanned verification code as the "verificationCode" argument.
 */
package com.obmera.medachat.ui.qr.handler

import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.RedeemerParsedResult

object RedeemerHandler {

    fun handle(action: QrAction, redeemer: RedeemerParsedResult) {
        val context = action.scannerFragment.context
        val verificationCode = redeemer.verificationCode

        // The `!!` throws if the scanner fragment is no longer attached to an activity, so this
        // must run while it is attached.
        val parentActivity = action.scannerFragment.activity !!

        Navigation.findNavController(parentActivity, R.id.appNavHostFragment).navigate(
                R.id.action_qr_scanner_nav_to_eventRedeemer,
                bundleOf(
                        "verificationCode" to verificationCode
                )
        )
    }
}
