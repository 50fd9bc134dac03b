/*
 * Handles a scanned hunt code. Callers that asked for a result get its id and info in a bundle.
 * Otherwise a mini app is opened by name through MiniApp.open, with the scanning user's info and a
 * "qr_scanner" source string. Only a launch error produces feedback: a not-found toast, followed
 * by a request to refresh the scanner.
 */
package com.obmera.medachat.ui.qr.handler

import android.app.Activity
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medachat.utils.MiniApp
import com.obmera.medaqr.custom.result.MedaHuntParsedResult
import com.calravan.core.MegaPlayerActivity

object MedaHuntHandler {

    fun handle(action: QrAction, medaHuntParsedResult: MedaHuntParsedResult) {
        val huntId = medaHuntParsedResult.id
        val huntInfo = medaHuntParsedResult.info

        val context = action.scannerFragment.context

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to medaHuntParsedResult.type.name,
                "huntId" to huntId,
                "huntInfo" to huntInfo
            )
            action.onResultReturn(arguments)
            return
        }

        // The fragment's activity is cast to Activity for the launch. huntId and huntInfo are not
        // passed in this branch, and the extra map is empty.
        MiniApp.open(action.scannerFragment.activity as Activity,
            "MedaHunt",
            action.userInfo,
            "qr_scanner",
            false, mapOf(), object : MegaPlayerActivity.IPlayerResult{
                // Success needs no handling here.
                override fun onSuccess() {

                }

                // The toast uses the application instance but reads its text through the fragment
                // context captured earlier.
                override fun onError(error: Throwable?) {
                    Toast.makeText(MedaApplication.INSTANCE,
                        context!!.getString(R.string.qrHandlerMedaHuntNotFoundMessage),
                        Toast.LENGTH_LONG)
                        .show()
                    action.onRefreshScanner()
                }
            }
        )
    }
}
