/*
 * Each frame is decoded by a new MultiFormatReader. A ReaderException means no symbol was found,
 * so the frame is dropped and scanning goes on.
 */
package com.obmera.medaqr.zbar

import android.content.Context
import android.hardware.Camera
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.obmera.medaqr.zbar.core.BarcodeScannerView

/**
 * Decodes the camera's preview frames (NV21, luminance first) and hands the first symbol found to
 * the [ResultHandler]. After a result the preview stops until [resumeCameraPreview].
 */
class ZBarScannerView(context: Context) : BarcodeScannerView(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result)
    }

    private var resultHandler: ResultHandler? = null

    fun setResultHandler(handler: ResultHandler?) {
        resultHandler = handler
    }

    fun resumeCameraPreview(handler: ResultHandler?) {
        resultHandler = handler
        resumePreview()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Without a handler, frames are ignored. This holds from a result until
        // resumeCameraPreview sets a handler.
        val handler = resultHandler ?: return
        val size = camera.parameters.previewSize
        // The first width×height bytes of an NV21 frame are its luminance, so they are used whole,
        // uncropped and unmirrored.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val decoded = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            return
        }
        // Cleared before the handler runs so that no later frame reports again. The handler can
        // restart scanning with resumeCameraPreview.
        resultHandler = null
        stopCameraPreview()
        // Format names drop their underscores, so QR_CODE becomes QRCODE.
        handler.handleResult(Result(decoded.text, BarcodeFormat(decoded.barcodeFormat.name.replace("_", ""))))
    }
}
