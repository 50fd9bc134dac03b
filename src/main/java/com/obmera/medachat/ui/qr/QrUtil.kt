/*
 * Builds the user's QR content from the QrOption user URL, compatId and a Base64-encoded, rotated
 * form of the jid's local part. It renders any string as a 250dp QR bitmap, and getDecodeId turns
 * a rotated id back into the plain one.
 */
package com.obmera.medachat.ui.qr

import android.graphics.Bitmap
import android.util.Base64
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medaqr.BarcodeEncoder
import com.obmera.medaqr.QrOption
import com.obmera.medaqr.Screen
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrUtil {

    // Base64-encodes the id and moves its first three characters to the end
    private fun getEncodedId(id: String): String {
        // For "ab" the Base64 is "YWI=", so the result is "=YWI". An empty id gives an empty
        // string, on which substring(3) throws.
        val encodedId = Base64.encodeToString(id.toByteArray(), Base64.NO_WRAP)
        return encodedId.substring(3, encodedId.length) + encodedId.substring(0, 3)
    }

    /**
     * Only the jid part before '@' is encoded; a null jid throws through !!.
     */
    private fun getIdForQr(userInfo: UserInfo) =
            userInfo.compatId.toString() + "?id=" + getEncodedId(userInfo.jid!!.split("@")[0])

    fun generateQRBitmap(content: String): Bitmap? {
        val context = MedaApplication.INSTANCE.applicationContext

        val width = Screen.dp(context, 250F)
        val height = Screen.dp(context, 250F)


        try {

            val writer = MultiFormatWriter()

            val hints: MutableMap<EncodeHintType, Any> = mutableMapOf()
            // Level M lets the code be read with roughly 15% of it damaged, at some cost in
            // capacity.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M

            val result = writer.encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )

            val encoder = BarcodeEncoder()
            return encoder.createBitmap(result)


        } catch (e: WriterException) {
            // Encoding failures yield null, so callers must handle a missing bitmap; other
            // exceptions are not caught here.
            e.printStackTrace()
            return null
        }

    }

    // Reverses getEncodedId: moves the last three characters back to the front, then Base64-decodes
    fun getDecodeId(encodedId: String): String {
        // Inputs shorter than three characters make substring throw.
        val newId = encodedId.substring(encodedId.length - 3, encodedId.length) +
                encodedId.substring(0, encodedId.length - 3)
        return String(Base64.decode(newId.toByteArray(), Base64.NO_WRAP))
    }

    fun myQrContent(userInfo: UserInfo) = QrOption.data().userUrl + getIdForQr(userInfo)
}
