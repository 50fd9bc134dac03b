/*
 * Handles a scanned geo location. For-result callers get the type name with latitude and longitude
 * as doubles. Otherwise a non-dismissable dialog offers to open a maps URL centred on the point.
 * On cancel, it passes the coordinates to TextHandler under localized labels.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.client.result.GeoParsedResult

object GeoHandler {

    fun handle(action: QrAction, geoParsedResult: GeoParsedResult) {
        val context = action.scannerFragment.context
        val latitude = geoParsedResult.latitude
        val longitude = geoParsedResult.longitude

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to geoParsedResult.type.name,
                "latitude" to latitude,
                "longitude" to longitude
            )
            action.onResultReturn(arguments)
            return
        }

        // The doubles are interpolated with their default string form. For example, 9.03 and 38.74
        // give center=9.03,38.74.
        val mapUrl = "https://www.google.com/maps/@?api=1&map_action=map&center=$latitude,$longitude"
        val dialog = MaterialDialog(context!!)
        dialog.message(R.string.qrHandlerMapOpenPrompt)
        dialog.positiveButton (R.string.dialogOpen) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl)))
        }
        dialog.negativeButton(R.string.dialogCancel) {
            // The keys are localized labels. A HashMap keeps no order, so latitude and longitude
            // may reach TextHandler in either order.
            val geoString = hashMapOf<String, String>()
            geoString[context.getString(R.string.qrHandlerMapLatitude)] = latitude.toString()
            geoString[context.getString(R.string.qrHandlerMapLongitude)] = longitude.toString()
            val geoTitle = context.getString(R.string.qrHandlerMapTitle)
            TextHandler.handle(action, geoString, geoTitle)
        }
        dialog.cancelOnTouchOutside(false)
        dialog.show()

    }
}
