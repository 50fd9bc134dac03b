/*
 * Shows one purchased airtime voucher passed in the fragment arguments and gives the user ways to
 * use it. The screen shows the amount with grouping and two decimals, the voucher number in
 * dash-joined groups of four, and a QR code. Touch-driven buttons copy, share, save a rendered
 * image of the voucher, or dial a USSD code to recharge the user's own line or another number.
 * Dialling first goes through a CALL_PHONE permission check, and saving first goes through a
 * storage permission check. The Kodein container supplies the view model, which is read only to
 * fill in the user's name on the screen.
 */
package com.obmera.medachat.ui.airtime

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.Helpers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.airtimeKodeinModule
import com.obmera.medaqr.BarcodeEncoder
import com.obmera.medaqr.Screen
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AirtimeTicket: BaseFragment() {
    /**
     * The container is built lazily on first access. It extends the parent container and adds the
     * auth and airtime modules, and the view model below is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(airtimeKodeinModule)
    }
    /**
     * Its only use here is reading userInfo.preferredUsername to fill the phone-number label.
     */
    private val viewModel: AirtimeViewModel by instance()

    /**
     * Layout resource handed to the base fragment.
     */
    override val layoutId: Int = R.layout.voucherscreen

    /**
     * Only delegates to the superclass; all view setup happens in onViewCreated.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Toolbar navigation
        this.requireView().findViewById<Toolbar>(R.id.vouchertoolbar).setNavigationOnClickListener {
            // The toolbar back arrow pops this screen off the navigation back stack.
            findNavController().popBackStack()
        }
        // Voucher
        val purchase = (this.arguments?.get("ticket") as PurchaseHistoryModel)

        // Determines if newly purchased or if being viewed.
        if ((this.arguments?.getBoolean("isnew") == true)) {
            // Runs only when the "isnew" argument is true; a missing argument gives null, which
            // does not equal true, so the screen keeps its plain viewing look.
            this.requireView().findViewById<ImageView>(R.id.isnew).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.ticketView).text = "Payment Successful"
            this.requireView().findViewById<TextView>(R.id.ticketView).setTextColor(resources.getColor(R.color.schoolgreen))
        }

        // Formats with grouping and two decimals in the default locale, for example a denominator
        // of 1500 becomes "1,500.00".
        this.requireView().findViewById<TextView>(R.id.voucherdenomination).text = "%,.2f".format(purchase.denominator.toDouble())

        // The QR payload wraps the voucher number in a fixed prefix and a trailing semicolon. The
        // bitmap is built once here and reused by the download handler; it is null if encoding
        // failed.
        val voucherQr = generateQRBitmap("AIR-TIME:PIN-NUMBER:" + purchase.voucherNumber + ";")

        this.requireView().findViewById<ImageView>(R.id.qrView).setImageBitmap(
            voucherQr
        )

        //        Voucher number
        if (purchase.voucherNumber == null) {
            // A null voucher number shows a placeholder message instead of grouped digits.
            this.requireView().findViewById<TextView>(R.id.vouchernumberbig).text = "Out of stock X("
        } else {
            // chunked(4) splits from the left, so "123456789012" becomes "1234-5678-9012" and
            // "1234567890" becomes "1234-5678-90".
            this.requireView().findViewById<TextView>(R.id.vouchernumberbig).text = purchase.voucherNumber.toString().chunked(4).joinToString("-")
        }

        // Called only after CALL_PHONE has been granted. true dials the recharge code for the
        // device's own line at once; false opens a dialog that asks for another number first.
        val startUSSDTransactionConcluder: (Boolean) -> Unit = {
            if (it) {
                // ACTION_CALL places the call directly rather than opening the dialer, which is
                // why the permission must already be held.
                startActivity(Intent(Intent.ACTION_CALL, ussdToCallableUri("*805*" + purchase.voucherNumber + "#")))
            } else {
                val dialog = Dialog(requireActivity())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so only the two buttons inside the layout can close the dialog.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_topup_another)
                // A transparent window background lets the layout's own background shape show.
                dialog.window?.setBackgroundDrawableResource(R.color.transparent)

                // Each button in this file uses the same touch pattern: Helpers.isHovering maps
                // the event to a TouchResult; DOWN dims the view to half opacity, UP restores it,
                // CLICKED restores it and performs the action, and null does nothing. Returning
                // true consumes the event so the listener keeps receiving the rest of the gesture.
                dialog.findViewById<LinearLayout>(R.id.topupcancelbutton).setOnTouchListener { v, event ->
                    when (Helpers.isHovering(event)) {
                        null -> {}
                        TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                        TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                        TouchResult.CLICKED -> {
                            ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                            dialog.dismiss()
                        }
                    }
                    true
                }

                dialog.findViewById<LinearLayout>(R.id.topup_topup_button).setOnTouchListener { v, event ->
                    when (Helpers.isHovering(event)) {
                        null -> {}
                        TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                        TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                        TouchResult.CLICKED -> {
                            ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()

                            // The dialog closes and the call starts only when
                            // Helpers.isValidPhoneNumber accepts the typed text.
                            if(Helpers.isValidPhoneNumber(dialog.findViewById<EditText>(R.id.phoneNumberView)!!.text.toString()))  {
                                dialog.dismiss()
                                // The entered number goes between the voucher number and the
                                // closing '#', separated by '*'.
                                startActivity(Intent(Intent.ACTION_CALL, ussdToCallableUri("*805*" + purchase.voucherNumber + "*" + dialog.findViewById<EditText>(R.id.phoneNumberView)!!.text + "#")))
                            } else{
                                // On invalid input the dialog stays open and the error line turns
                                // red.
                                dialog.findViewById<TextView>(R.id.optionalerrorcontainer).text = "Please enter a valid phone number."
                                dialog.findViewById<TextView>(R.id.optionalerrorcontainer).setTextColor(Color.parseColor("#FB2125"))
                            }
                        }
                    }
                    true
                }
                dialog.show()
            }
        }

//        Start USSD transaction (isMe as the spender)
        val startUSSDTransaction: (Boolean) -> Unit = { me ->
            EzPermission.with(context!!)
                .permissions(android.Manifest.permission.CALL_PHONE)
                .request { granted, denied, permanentlyDenied ->
                    when {
                        // CALL_PHONE is the only permission requested, so one granted entry means
                        // it was granted. The when branches are tested in order, so granted wins
                        // over the denied checks.
                        granted.size == 1 -> {
                            startUSSDTransactionConcluder(me)
                        }
                        denied.isNotEmpty() -> {
                            // After a plain denial the user can ask for the permission again. The
                            // transaction continues only if that second request grants it;
                            // otherwise nothing further happens.
                            MaterialDialog(context!!).show {
                                title(text = "Permission Required")
                                message(text = "We need your permission to make USSD requests")
                                positiveButton(R.string.dialogAllow) {
                                    EzPermission.with(context!!)
                                        .permissions(android.Manifest.permission.CALL_PHONE)
                                        .request { grantedAgain, _, _ ->
                                            if (grantedAgain.size == 1) startUSSDTransactionConcluder(me)
                                        }
                                }
                                negativeButton(R.string.dialogCancel) {
                                    it.dismiss()
                                }
                            }
                        }
                        // After a permanent denial Android shows no further prompt, so the only
                        // way forward is the app settings screen. The transaction is not resumed
                        // on return.
                        permanentlyDenied.isNotEmpty() -> {
                            MaterialDialog(context!!).show {
                                title(text = "Permission Required")
                                message(text = "We need your permission to make USSD requests")
                                positiveButton(R.string.dialogAllow) {
                                    dismiss()
                                    startActivity(EzPermission.appDetailSettingsIntent(context))
                                }
                                negativeButton(R.string.dialogCancel) {
                                    it.dismiss()
                                }
                            }
                        }
                    }
                }
        }

        // Copies the voucher number as text and confirms with a long toast.
        this.requireView().findViewById<LinearLayout>(R.id.copybutton).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                    Helpers.setClipboard(requireActivity(), purchase.voucherNumber.toString())
                    Toast.makeText(requireActivity(), "Voucher is saved to your clipboard", Toast.LENGTH_LONG).show()
                }
            }
            true
        }
        this.requireView().findViewById<LinearLayout>(R.id.downloadticket).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()

                    // The block runs only after both storage permissions are granted.
                    permissionRequest {
                        try {
                            val displayMetrics = DisplayMetrics()
                            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

                            val displayMetricWidth = displayMetrics.widthPixels

                            // Inflates the printable layout without attaching it. The container
                            // serves only for layout parameters, so this view never appears on
                            // screen.
                            val linlaHeaderProgress = LayoutInflater.from(context).inflate(R.layout.voucherprintable, this.view?.findViewById<ViewGroup>(R.id.customcontainer), false)

                            linlaHeaderProgress.findViewById<TextView>(R.id.voucherdenomination).text = "%,.2f".format(purchase.denominator.toDouble())
                            // Uses the same four-character grouping as the on-screen voucher
                            // number.
                            linlaHeaderProgress.findViewById<TextView>(R.id.vouchernumberbig).text = purchase.voucherNumber.toString().chunked(4).joinToString("-")
                            linlaHeaderProgress.findViewById<ImageView>(R.id.qrView).setImageBitmap(
                                voucherQr
                            )

                            // An unattached view has no size, so it must be measured and laid out
                            // before it can be drawn. UNSPECIFIED specs let it take its natural
                            // size, and layout places it at the origin.
                            linlaHeaderProgress.findViewById<TextView>(R.id.txt).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            linlaHeaderProgress.findViewById<TextView>(R.id.txt).layout(0, 0, linlaHeaderProgress.findViewById<TextView>(R.id.txt).measuredWidth, linlaHeaderProgress.findViewById<TextView>(R.id.txt).measuredHeight)

                            // Measures and lays out the whole printable container the same way;
                            // its measured size sets the bitmap dimensions below.
                            linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).layout(0, 0, linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredWidth, linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredHeight)
                            //creating a bitmap with the width and height measured above, and With ARGB_8888 formats

                            val b = Bitmap.createBitmap(linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredWidth, linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredHeight, Bitmap.Config.ARGB_8888)


                            // The canvas writes into the bitmap, so draw renders the whole
                            // printable hierarchy into the image.
                            val c = Canvas(b)
                            linlaHeaderProgress.findViewById<LinearLayout>(R.id.voucherfullscreen).draw(c)

                            // The returned object supplies both the filename shown in the snackbar
                            // and the absolute path used by the Open action.
                            val savedFile = Helpers.saveImageToInternalStorage(requireContext(), b)

                            // Html.fromHtml renders the bold tags. The snackbar is anchored to
                            // this fragment's view.
                            val snackbar = Snackbar.make(view, Html.fromHtml("Voucher is successfully saved in <b>/Gallery</b> as <b>" + savedFile.filename + "</b>"), Snackbar.LENGTH_LONG)
                            snackbar.setAction("Open") {
                                // Responds to click on the action
                                snackbar.dismiss()
                                // An inner try keeps a failure to open the file separate from save
                                // failures, so it shows its own message.
                                try {
                                    Helpers.openFile(requireContext(), savedFile.absolutePath)
                                } catch (e: java.lang.Exception) {
                                    // Uses the application instance for the toast, so it does not
                                    // depend on the fragment still being attached.
                                    Toast.makeText(MedaApplication.INSTANCE, "Error while opening file", Toast.LENGTH_LONG).show()
                                }

                            }
                            snackbar.show()

                        } catch (ex: java.lang.Exception) {
                            // Any failure while inflating, drawing or saving ends here with one
                            // generic message.
                            Toast.makeText(MedaApplication.INSTANCE, "We're having a problem, please try again", Toast.LENGTH_LONG).show()

                        }

                    }
                }
            }
            true
        }
        this.requireView().findViewById<LinearLayout>(R.id.sharebutton).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                    // The shared text includes both the voucher number and the USSD string needed
                    // to redeem it.
                    Helpers.shareText(requireActivity(),
                        "Meda Top-up Voucher",
                        "Here's a voucher bought through meda.\nVoucher Number: " + purchase.voucherNumber +
                                "\nYou can recharge it using *805*" + purchase.voucherNumber + "#")
                }
            }
            true
        }

        // Replaces the %mynumber% placeholder in the layout text with the user's preferred
        // username. Because it rewrites the text already in the view, it relies on the layout text
        // still containing the placeholder.
        this.requireView().findViewById<TextView>(R.id.phonenumbertextcontainer).text = this.requireView().findViewById<TextView>(R.id.phonenumbertextcontainer).text.toString().replace(
            "%mynumber%", viewModel.userInfo.preferredUsername.toString()
        )

        this.requireView().findViewById<LinearLayout>(R.id.rechargeme).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                    // true marks the user's own line as the target; the button below passes false
                    // for another number.
                    startUSSDTransaction(true)
                }
            }
            true
        }
        this.requireView().findViewById<LinearLayout>(R.id.rechargeanother).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> ViewCompat.animate(v).setDuration(400).alpha(0.5.toFloat()).start()
                TouchResult.UP -> ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1.toFloat()).start()
                    startUSSDTransaction(false)
                }
            }
            true
        }
    }

    //    Builds a tel: URI from a USSD code, encoding every '#' character.
    private fun ussdToCallableUri(ussd: String): Uri {

        // Starts with "tel:" unless the input already has that scheme, so the result is always a
        // tel URI.
        var uriString = ""
        if (!ussd.startsWith("tel:"))
            uriString += "tel:"

        for (c in ussd.toCharArray()) {
            // A bare '#' would begin a URI fragment and cut the code off. Encoding it as %23 keeps
            // it, so "*1*2#" becomes "tel:*1*2%23".
            if (c == '#')
                uriString += Uri.encode("#")
            else
                uriString += c
        }

        // Uri.parse keeps the built string as is; the encoding was done by hand above.
        return Uri.parse(uriString)
    }

    /**
     * Builds a square QR bitmap about 295dp wide: ZXing encodes the content into a bit matrix at
     * that pixel size, and BarcodeEncoder turns the matrix into a bitmap. It returns null after
     * logging if ZXing throws WriterException.
     */
    fun generateQRBitmap(content: String): Bitmap? {
        // Uses the application context, so the size conversion works whether or not the fragment
        // is attached.
        val applicationContext = MedaApplication.INSTANCE.applicationContext

        val bitmapWidth = Screen.dp(applicationContext, 295f)
        val bitmapHeight = Screen.dp(applicationContext, 295f)

        try {
            val writer = MultiFormatWriter()
            // Error correction L is the lowest ZXing level, giving the least dense pattern for a
            // given payload.
            val hintMap = mapOf(
                Pair(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L)
            )

            val bitMatrix = writer.encode(
                content,
                BarcodeFormat.QR_CODE,
                bitmapWidth,
                bitmapHeight,
                hintMap
            )
            val encoder = BarcodeEncoder()
            return encoder.createBitmap(bitMatrix)

        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
    }

//    Storage permission
    fun permissionRequest(block: () -> Unit) {
        // Requests read and write storage permission together, and block runs only when both come
        // back granted. After a plain denial, Allow calls this method again with the same block,
        // so the user can retry any number of times. After a permanent denial, Allow opens the app
        // settings screen without running block.
        EzPermission.with(context!!)
            .permissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { granted, denied, permanentlyDenied ->
                when {
                    granted.size == 2 -> block()
                    denied.isNotEmpty() ->
                        MaterialDialog(context!!).show {
                            title(R.string.myQrStoragePermissionDeniedTitle)
                            message(R.string.myQrStoragePermissionDeniedMessage)
                            positiveButton(R.string.dialogAllow) {
                                this.dismiss()
                                // The dialog is dismissed before the recursive request so a new
                                // dialog does not stack on top of it.
                                permissionRequest(block)
                            }
                            negativeButton(R.string.dialogCancel) {
                                this.dismiss()
                            }
                        }
                    permanentlyDenied.isNotEmpty() ->
                        MaterialDialog(context!!).show {
                            title(R.string.myQrStoragePermissionDeniedTitle)
                            message(R.string.myQrStoragePermissionDeniedMessage)
                            positiveButton(R.string.dialogAllow) {
                                // Opening settings does not run block; the user has to start the
                                // save again after changing the setting.
                                startActivity(EzPermission.appDetailSettingsIntent(context))
                            }
                            negativeButton(R.string.dialogCancel) {
                                this.dismiss()
                            }
                        }
                }
            }
    }

    companion object {
        fun newInstance() = Airtime()
    }
}
