/*
 * Handles a scanned purchase code. For-result callers get the type name and the purchase id,
 * stored under the "MerchantId" key. Otherwise a PurchaseBottomSheet is shown for that id,
 * together with the scanning user's name and preferred username.
 */
package com.obmera.medachat.ui.qr.handler

import androidx.core.os.bundleOf
import com.obmera.medachat.MainActivity
import com.obmera.medachat.ui.product.PurchaseBottomSheet
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medaqr.custom.result.PurchaseParsedResult

object PurchaseHandler {

    fun handle(action: QrAction, amolePurchaseParsedResult: PurchaseParsedResult) {
        val context = action.scannerFragment.context
        val purchaseId = amolePurchaseParsedResult.purchaseId

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to amolePurchaseParsedResult.type.name,
                "MerchantId" to purchaseId
            )
            action.onResultReturn(arguments)
            return
        }

        // The first and family names are joined by a single space. For example, "Sam" and "Lee"
        // give "Sam Lee".
        val fullName :   String = "${action.userInfo.firstName} ${action.userInfo.familyName}"
        // The preferred username is passed as the phone number. showNow then adds the sheet
        // immediately on the activity's fragment manager, with no tag.
        val phoneNumber :   String = "${action.userInfo.preferredUsername}"
        (PurchaseBottomSheet(purchaseId, fullName, phoneNumber, action.scannerFragment.activity  as MainActivity)).showNow(action.scannerFragment.activity!!.supportFragmentManager, null)


    }
}
