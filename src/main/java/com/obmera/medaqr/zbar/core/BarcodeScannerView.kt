/*
 * startCamera opens the camera, applies the stored torch, attaches the surface if it already
 * exists and starts preview callbacks. stopCameraPreview only pauses frames, while stopCamera also
 * releases the camera and tells the listener.
 */
package com.obmera.medaqr.zbar.core

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

/**
 * A camera preview that hands each preview frame to [Camera.PreviewCallback.onPreviewFrame] while
 * the preview runs, and tells a [CameraListener] when the camera starts and stops.
 */
abstract class BarcodeScannerView(context: Context) : FrameLayout(context), Camera.PreviewCallback {

    interface CameraListener {
        fun cameraStarted()
        fun cameraStopped()
    }

    private val preview = SurfaceView(context).also { addView(it) }
    private var cameraListener: CameraListener? = null
    private var torch = false

    /** The open camera, null while stopped. */
    var camera: Camera? = null
        private set

    /** Torch on or off; kept while the camera is stopped and applied when it starts. */
    var flash: Boolean
        get() = torch
        set(on) {
            torch = on
            camera?.let {
                val parameters = it.parameters
                parameters.flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                it.parameters = parameters
            }
        }

    fun setCameraListener(listener: CameraListener?) {
        cameraListener = listener
    }

    init {
        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Attaches the surface when it appears after startCamera. With no camera open it
                // does nothing.
                camera?.setPreviewDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    fun startCamera() {
        // A second start while the camera is open does nothing and does not notify the listener
        // again.
        if (camera != null) return
        camera = Camera.open()
        try {
            // Reapplies the torch setting kept while stopped to the new camera's parameters.
            flash = torch
            if (preview.holder.surface?.isValid == true) camera!!.setPreviewDisplay(preview.holder)
            resumePreview()
        } catch (e: Exception) {
            // On failure the camera is released and the error rethrown, so the listener never
            // hears of a start.
            camera?.release()
            camera = null
            throw e
        }
        cameraListener?.cameraStarted()
    }

    fun stopCamera() {
        val c = camera ?: return
        // The callback is cleared first so that no frame reaches onPreviewFrame after release.
        c.setPreviewCallback(null)
        c.stopPreview()
        c.release()
        camera = null
        cameraListener?.cameraStopped()
    }

    fun stopCameraPreview() {
        // The camera stays open and the listener is not told.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
    }

    protected fun resumePreview() {
        camera?.setPreviewCallback(this)
        camera?.startPreview()
    }
}
