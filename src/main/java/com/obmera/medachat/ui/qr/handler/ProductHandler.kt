/*
 * Handles a scanned product code. For-result callers get the type name with both the raw and the
 * normalized product id. Otherwise both ids are put in a map under localized labels and passed to
 * TextHandler with a localized title.
 */
package com.obmera.medachat.ui.qr.handler

import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.google.zxing.client.result.ProductParsedResult

object ProductHandler {

    fun handle(action: QrAction, productParsedResult: ProductParsedResult) {
        val context = action.scannerFragment.context
        val productId = productParsedResult.productID
        val normalizedProductId = productParsedResult.normalizedProductID

        if(action.qrForResult) {
            val arguments = bundleOf(
                "qrResultType" to productParsedResult.type.name,
                "productId" to productId,
                "normalizedProductId" to normalizedProductId
            )
            action.onResultReturn(arguments)
            return
        }

        // Both ids are stored even when they are identical, so the normalized value may simply
        // repeat the raw one.
        val productMap = HashMap<String, String>()
        productMap[context!!.getString(R.string.qrHandlerProductId)] = productId
        productMap[context.getString(R.string.qrHandlerProductNormalizedId)] = normalizedProductId
        val productTitle = context.getString(R.string.qrHandlerProductTitle)
        TextHandler.handle(action, productMap, productTitle)
    }
}
