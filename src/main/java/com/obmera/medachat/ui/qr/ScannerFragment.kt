/*
 * Shows a camera barcode scanner that first asks for camera permission, then attaches a ZBar
 * scanner view and sends each decoded code to QrResultHandler. onViewCreated reads the navigation
 * arguments and calls openPermission. Only a granted permission builds the scanner view in
 * startScannerView. After that, onResume and onPause start and stop its camera. handleResult turns
 * the ZBar result into a ZXing Result and passes it, together with this fragment wrapped in
 * MedaQrResultHandler, to QrResultHandler. That wrapper can call back into the QrAction overrides
 * to pause, resume, vibrate, close or open text. Flash state lives in the view model's flash
 * LiveData, which is observed once the camera reports that it started.
 */
package com.obmera.medachat.ui.qr

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.logEvent
import com.obmera.medaqr.QrExpectation
import com.obmera.medaqr.QrExpectationCallback
import com.obmera.medaqr.QrResultHandler
import com.obmera.medaqr.zbar.Result
import com.obmera.medaqr.zbar.ZBarScannerView
import com.obmera.medaqr.zbar.core.BarcodeScannerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.BarcodeFormat
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ScannerFragment : BaseFragment(), ZBarScannerView.ResultHandler, QrAction {

    override val layoutId: Int
        get() = R.layout.fragment_qr_scanner
    /**
     * Lazily extends the parent container with the auth and qr modules, and mViewModel is resolved
     * from this container.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(qrKodeinModule)
    }
    private val mViewModel: QrViewModel by instance()
    private var mScannerView: ZBarScannerView? = null
    /**
     * Stays null when the arguments have no "qrExpectation" list, and handleResult then skips
     * expectation matching.
     */
    private var qrExpectations: Array<QrExpectation>? = null
    private var qrExpectationNotFoundMessage: String? = null
    /**
     * When true, startScannerView hides the My QR button.
     */
    override var qrForResult: Boolean = false
    /**
     * Maps a request code to a one-shot callback, which onActivityResult invokes once and then
     * removes.
     */
    var callbacks: MutableMap<Number, (Int, Int, Intent?) -> Unit> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes onCreateOptionsMenu run, and that method clears the menu so this screen shows no
        // options items.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    /**
     * Removes underscores from each ZXing enum name and compares the result with the ZBar name, so
     * a ZBar name "QRCODE" matches QR_CODE and "EAN13" matches EAN_13. It returns null when
     * nothing matches.
     */
    private fun getZxingFormat(zBarFormat: String): BarcodeFormat? {
        for (barcodeFormat in BarcodeFormat.values()) {
            if (barcodeFormat.toString().replace("_", "") == zBarFormat) {
                return barcodeFormat
            }
        }
        return null
    }

    fun closeScanner() {
        findNavController().popBackStack()
    }

    /**
     * Only the camera permission is requested, so granted.size == 1 means it was granted. A plain
     * denial offers to ask again by calling this method recursively. A permanent denial offers the
     * app settings page instead. If no branch matches, nothing happens.
     */
    fun openPermission() {
        EzPermission.with(context!!)
            .permissions(Manifest.permission.CAMERA)
            .request { granted, denied, permanentlyDenied ->
                when {
                    granted.size == 1 -> {
                        startScannerView()
                    }
                    denied.isNotEmpty() -> {
                        MaterialDialog(context!!).show {
                            title(R.string.qrScannerCameraPermissionDeniedTitle)
                            message(R.string.qrScannerCameraPermissionDeniedMessage)
                            positiveButton(R.string.dialogAllow) {
                                openPermission()
                            }
                            negativeButton(R.string.dialogCancel) {
                                closeScanner()
                            }
                        }
                    }
                    permanentlyDenied.isNotEmpty() -> {
                        MaterialDialog(context!!).show {
                            title(R.string.qrScannerCameraPermissionDeniedTitle)
                            message(R.string.qrScannerCameraPermissionDeniedMessage)
                            positiveButton(R.string.dialogAllow) {
                                // Pops the scanner before settings open, so coming back from
                                // settings lands on the previous screen and not on a scanner
                                // without a camera.
                                closeScanner()
                                startActivity(
                                    EzPermission.appDetailSettingsIntent(
                                        context
                                    )
                                )
                            }
                            negativeButton(R.string.dialogCancel) {
                                closeScanner()
                            }
                        }
                    }
                }
            }
    }

    /**
     * An empty title gives the generic title. Otherwise the "{param}" placeholder in the parameter
     * string is replaced, so a title "Wi-Fi" replaces "{param}" with "Wi-Fi".
     */
    private fun openText(title: String, text: String) {
        val argTitle = if (title.isEmpty()) {
            getString(R.string.qrResultFragmentTitle)
        } else {
            getString(R.string.qrResultFragmentTitleWithParameter)
                .replace("{param}", title)
        }
        val bundle = bundleOf(
            "sourceCode" to text,
            "title" to argTitle
        )
        Navigation.findNavController(activity!!, R.id.appNavHostFragment)
            .navigate(R.id.action_scanner_to_qr_text, bundle)
    }

    /**
     * Keeps the order of ids and skips unknown ids. A repeated id adds its expectation again.
     */
    private fun getByIds(ids: IntArray): Array<QrExpectation> {
        val arr = arrayListOf<QrExpectation>()
        for (id in ids) {
            for (qrExpectation in QrExpectation.values()) {
                if (qrExpectation.id == id) {
                    arr.add(qrExpectation)
                }
            }
        }
        return arr.toTypedArray()
    }


    /**
     * Both methods dereference mScannerView with !!, so they can run only after startScannerView
     * has made the view.
     */
    private fun pauseCamera() {
        mScannerView!!.stopCameraPreview()
    }

    fun resumeCamera() {
        mScannerView!!.resumeCameraPreview(this)
    }

    private fun setUpFlash() {
        // A null flash value is treated the same as false: the off icon is shown and the torch is
        // turned off.
        mViewModel.flash.observe(this, Observer { flash ->
            if (flash == null) {
                view!!.findViewById<ImageView>(R.id.qrFlash)
                    .setImageResource(R.drawable.ic_flash_off)
                mScannerView!!.flash = false
            } else if (flash) {
                view!!.findViewById<ImageView>(R.id.qrFlash)
                    .setImageResource(R.drawable.ic_flash_on)
                mScannerView!!.flash = true
            } else {
                view!!.findViewById<ImageView>(R.id.qrFlash)
                    .setImageResource(R.drawable.ic_flash_off)
                mScannerView!!.flash = false
            }
        })
    }

    private fun startScannerView() {
        // Builds a new scanner view and adds it to contentFrame. It does not start the camera
        // here; onResume does that.
        mScannerView = ZBarScannerView(context!!)
        mScannerView!!.apply {
            setCameraListener(object : BarcodeScannerView.CameraListener {
                override fun cameraStarted() {
                    setUpFlash()
                }

                override fun cameraStopped() {
                }
            })
        }

        view!!.findViewById<FrameLayout>(R.id.contentFrame).addView(mScannerView)

        // Only the visibility depends on qrForResult. The click listener is attached either way.
        if (qrForResult)
            view!!.findViewById<AppCompatButton>(R.id.myQr).visibility = View.INVISIBLE
        view!!.findViewById<AppCompatButton>(R.id.myQr).setOnClickListener {
            Navigation.findNavController(activity!!, R.id.appNavHostFragment)
                .navigate(R.id.action_scanner_to_my_qr)
        }

        view!!.findViewById<ImageView>(R.id.qrFlash).setOnClickListener {
            mViewModel.changeFlash()
        }

        // Logs a "qr_open" event with an empty bundle.
        bundleOf().logEvent("qr_open")
    }

    private fun vibrate() {
        // Vibrates for 100 ms. Any exception, such as a missing vibrator service, is ignored so
        // that a scan is never broken by vibration.
        try {
            val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(100)
        } catch (ignored: Exception) {
        }

    }

    override val userInfo: UserInfo
        get() = mViewModel.userInfo

    override fun handleResult(rawResult: Result) {
        val contents = rawResult.contents
        vibrate()
        // The ZBar format must be non-null. A format with no ZXing match falls back to QR_CODE,
        // and the result carries no raw bytes or result points.
        val barcodeFormat = rawResult.barcodeFormat!!
        val format = getZxingFormat(barcodeFormat.name)
        val result = com.google.zxing.Result(
            contents, null,
            null,
            format ?: BarcodeFormat.QR_CODE
        )
        val expectations = qrExpectations
        // An empty expectations array is treated like null. When expectations are present, a code
        // that matches none of them shows a dialog with qrExpectationNotFoundMessage. Retry
        // resumes the preview and Cancel closes the scanner.
        if (expectations != null && expectations.isNotEmpty()) {
            QrResultHandler.handle(
                result, expectations,
                object : QrExpectationCallback {
                    override fun onExpectationNotFound() {
                        MaterialDialog(context!!).show {
                            message(text = qrExpectationNotFoundMessage)
                            positiveButton(R.string.dialogRetry) {
                                resumeCamera()
                            }
                            negativeButton(R.string.dialogCancel) {
                                closeScanner()
                            }
                        }
                    }
                },
                MedaQrResultHandler(this)
            )
        } else {
            QrResultHandler.handle(
                result,
                MedaQrResultHandler(this)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        setHomeAsUp()
        setCurrentScreen(ScannerFragment::class.java.simpleName)
        view!!.findViewById<Toolbar>(R.id.toolbar7).setTitle(R.string.qrScannerFragmentTitle)
        view!!.findViewById<Toolbar>(R.id.toolbar7).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
        // mScannerView is null until permission is granted, so the camera starts here only for a
        // view that already exists. The result handler is registered again on every resume.
        mScannerView?.apply {
            setResultHandler(this@ScannerFragment)
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        mScannerView?.apply {
            this.stopCamera()
        }
    }

    /**
     * Pops this screen first and then hands the bundle to the view model's setQrResult.
     */
    override fun onResultReturn(bundle: Bundle) {
        findNavController().navigateUp()
        mViewModel.setQrResult(bundle)
    }

    override fun onRefreshScanner() {
        resumeCamera()
    }

    override fun onPauseScanner() {
        pauseCamera()
    }

    override fun onVibrateScanner() {
        vibrate()
    }

    override fun onCloseScanner() {
        closeScanner()
    }

    override fun onOpenText(title: String, text: String) {
        openText(title, text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the request code and the result code must be 360 to resume the preview. This check
        // is separate from the callbacks map, so both can run for one result.
        if (requestCode == 360 && resultCode == 360) {
            onRefreshScanner()
        }
        // The callback runs once and is then removed, so a second result with the same code is
        // ignored.
        if (callbacks.keys.contains(requestCode)) {
            callbacks[requestCode]!!.invoke(requestCode, resultCode, data)
            callbacks.remove(requestCode)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The expectation ids arrive as an Integer list. The not-found message and its fallback
        // are read only when that list exists, and qrForResult defaults to false. openPermission
        // comes last because startScannerView reads qrForResult.
        arguments?.getIntegerArrayList("qrExpectation")?.let { expectation ->
            this.qrExpectations = getByIds(expectation.toIntArray())
            this.qrExpectationNotFoundMessage = arguments?.getString("qrExpectationNotFoundMessage")
                ?: getString(R.string.qrScannerQrExpectationFallbackMessage)
        }
        this.qrForResult = arguments?.getBoolean("qrForResult") ?: false
        openPermission()

        /*****************************************************************
         * Event Redeemer
         *****************************************************************/
        view.findViewById<AppCompatButton>(R.id.myQr3).setOnClickListener {
            // myQr3
            Navigation.findNavController(activity!!, R.id.appNavHostFragment)
                .navigate(R.id.action_qr_scanner_nav_to_eventRedeemer)
        }
    }

    /**
     * Returns the fragment itself for code that works through the QrAction interface.
     */
    override val scannerFragment: ScannerFragment
        get() {
            return this
        }

}
