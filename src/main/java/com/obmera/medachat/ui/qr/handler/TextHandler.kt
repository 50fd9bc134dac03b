/*
 * Delivers decoded QR text either back to the caller as a result bundle under "text" or to the
 * text viewer, depending on the action's qrForResult flag. The map overload first flattens its
 * pairs into one string.
 */
package com.obmera.medachat.ui.qr.handler

import androidx.core.os.bundleOf
import com.obmera.medachat.ui.qr.QrAction

object TextHandler {
    fun handle(action: QrAction, text: String, title: String = "") = action.run {
        if (qrForResult) {
            onResultReturn(bundleOf("text" to text))
        } else {
            onOpenText(title, text)
        }
    }

    /**
     * Each entry becomes one line, for example key ORG and value Shop give "ORG :\tShop\n".
     */
    fun handle(action: QrAction, map: HashMap<String, String>, title: String = "") {
        val text = StringBuilder()
        if (action.qrForResult) {
            map.forEach { (key, value) ->
                text.append(key)
                    .append(" :")
                    .append("\t")
                    .append(value)
                    .append("\n")
            }
            action.onResultReturn(bundleOf("text" to text.toString()))
        } else {
            // For display, values are wrapped in <b> tags. Delegating to the first overload then
            // opens the text, because qrForResult is false on this branch.
            map.forEach { (key, value) ->
                text.append(key)
                    .append(" :")
                    .append("\t")
                    .append("<b>")
                    .append(value)
                    .append("</b>")
                    .append("\n")
            }
            handle(action, text.toString(), title)
        }
    }
}
