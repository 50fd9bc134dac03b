package com.obmera.medachat.ui.qr

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.obmera.medaqr.zbar.ZBarScannerView
import org.robolectric.Shadows.shadowOf

/** What the camera would see: [text] printed as a [format] symbol, as an NV21 preview frame. */
fun frame(camera: Camera, text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): ByteArray {
    val size = camera.parameters.previewSize
    val w = size.width
    val h = size.height
    val matrix = MultiFormatWriter().encode(text, format, w, if (format == BarcodeFormat.QR_CODE) h else h / 2)
    val data = ByteArray(w * h * 3 / 2) { 0x80.toByte() }
    for (y in 0 until h) for (x in 0 until w) {
        val dark = y < matrix.height && x < matrix.width && matrix[x, y]
        data[y * w + x] = if (dark) 0 else 0xFF.toByte()
    }
    return data
}

/** Shows [text] to the scanner's camera. */
fun ZBarScannerView.show(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
    val c = camera!!
    shadowOf(c).invokePreviewCallback(frame(c, text, format))
}
