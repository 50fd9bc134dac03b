/*
 * Shows one bought event ticket and lets the user add it to a calendar, share it, or save it as an
 * image. onViewCreated picks the data source from the arguments: a ticketCode is fetched through
 * the view model, with an immediate value shown first and later LiveData values applied as they
 * arrive; otherwise a SpecificSoldTicket passed under "ticket" is shown directly. Either path ends
 * in populateScreen, which builds one pager page per verification code, wires the action buttons
 * and fills a property/value list. The download button asks for storage permission through
 * permissionRequest, then draws an off-screen printable layout into a bitmap. TransparencyClick
 * gives the action buttons the same fade-on-press feedback as the back button.
 */
package com.obmera.medachat.ui.contents

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.Helpers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.onboarding.OnboardingAdapter
import com.obmera.medachat.ui.school.SpecificSoldTicket
import com.obmera.medachat.view.WrappingViewPager
import com.obmera.medaqr.BarcodeEncoder
import com.obmera.medaqr.Screen
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.skydoves.androidribbon.RibbonView
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class EventInvoice : BaseFragment() {

    /**
     * Built lazily on first access: it extends parentKodein and adds the auth and contents
     * modules, which supply the ContentsViewModel resolved by viewModel below.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(contentsKodeinModule)
    }

    override val layoutId: Int = R.layout.event_invoice

    /**
     * Resolved by type from kodein on first access, so the container above must be able to build
     * it by then.
     */
    private val viewModel: ContentsViewModel by instance()

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view?.let { it ->
            it.findViewById<TextView>(R.id.backbutton).setOnTouchListener { v, event ->
                when (Helpers.isHovering(event)) {
                    TouchResult.DOWN -> {
                        ViewCompat.animate(v).setDuration(400).alpha(0.5f).start()
                    }
                    TouchResult.UP -> {
                        ViewCompat.animate(v).setDuration(400).alpha(1f).start()
                    }
                    TouchResult.CLICKED -> {
                        ViewCompat.animate(v).setDuration(400).alpha(1f).start()
                        findNavController().popBackStack()
                    }
                    else -> {
                    }
                }
                // Returning true consumes every touch event, so the listener alone decides what a
                // tap does.
                true
            }

            // A missing key yields null for either value; under "ticket", a value of another type
            // makes the nullable cast throw ClassCastException.
            val ticketcode = arguments?.getString("ticketCode")
            val ticket_ = arguments?.get("ticket") as SpecificSoldTicket?
            if (arguments?.getBoolean("new") == true) {
                val snackbar = Snackbar.make(it, "Payment Successful, Enjoy your Event!", Snackbar.LENGTH_SHORT)
                val snackbarView = snackbar.view
                snackbarView.setBackgroundColor(getResources().getColor(R.color.schoolgreen))
                snackbar.show()

            }
            // With neither source there is nothing to show, so the screen is left straight away
            // and none of the code below runs.
            if (ticketcode == null && ticket_ == null) {
                Toast.makeText(MedaApplication.INSTANCE, "An Error Occurred, either ticket or ticketCode must be provided.", Toast.LENGTH_LONG).show()
                findNavController().popBackStack()
            } else {
                val inflater = LayoutInflater.from(requireContext())
                // When both values are given, ticketCode wins and the passed ticket object is
                // ignored.
                if (ticketcode != null) {
                    // The call returns a pair: a value available now, which may be null or carry
                    // no result, and a LiveData that reports later loads.
                    val (ticket, ticketmutablelivedata) = viewModel.getSpecificEventTicket(ticketcode)
                    // An immediate result is shown at once; otherwise the loading panel and its
                    // animation stay up until the LiveData delivers.
                    if (ticket?.result != null) {
                        populateScreen(this, inflater, it, ticket.result!!)
                        requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.vouchercontent).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.loadingIcon).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.vouchercontent).visibility = View.GONE

                    }
                    // The observer is tied to viewLifecycleOwner, so it stops with the view, and
                    // each emission carrying a result repopulates the whole screen.
                    ticketmutablelivedata.observe(viewLifecycleOwner, Observer {
                        if (it?.result != null) {
                            // Passes the onViewCreated parameter view, because inside the observer
                            // it refers to the emitted value.
                            populateScreen(this, inflater, view, it.result!!)
                            requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.vouchercontent).visibility = View.VISIBLE

                        } else {
                            // A null or result-less emission stops the spinner and shows one of
                            // two offline notices. Which one depends on whether the first value
                            // was non-null, even if it had no result. Content already shown from
                            // that value stays visible.
                            requireView().findViewById<LottieAnimationView>(R.id.loadingIcon).visibility = View.GONE
                            // A cached ticket was available when loading started
                            if (ticket != null) {
                                requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.NoInternet).visibility = View.GONE

                            } else {
                                requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.NoInternet).visibility = View.VISIBLE
                            }
                        }

                    })

                } else {
                    // A passed-in ticket is shown with no fetch and no observer; the check above
                    // guarantees it is non-null here because ticketcode is null.
                    requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.vouchercontent).visibility = View.VISIBLE
                    populateScreen(this, inflater, it, ticket_!!)

                }
            }
        }


    }

    /**
     * Every lookup goes through invoice.requireView(), so this must run while the fragment's view
     * exists; the view parameter is used only as the anchor for the save snackbar.
     */
    private fun populateScreen(invoice: EventInvoice, inflater: LayoutInflater, view: View, ticket: SpecificSoldTicket) {
        invoice.requireView().findViewById<TextView>(R.id.voucherdenomination).setText(ticket.hidden_ticket_name)

        val adapter = OnboardingAdapter()
        // The !! throws if the ticket has no code list. Each code becomes one page whose QR
        // payload is "EventRedeemer::" plus the code. The shown number is split into two-character
        // groups, so 123456 reads "12-34-56" and 12345 reads "12-34-5". A redeemed value of 1
        // shows the ribbon.
        val data = ticket.ticket_verification_codes!!.map {
            // Inflated with no parent, so the page is not attached here; the adapter receives it
            // through setData.
            val vw = inflater.inflate(R.layout.viewpager_item_event_invoice, null)
            vw.findViewById<ImageView>(R.id.qrView2).setImageBitmap(invoice.generateQRBitmap("EventRedeemer::${it.verification_code}"))
            vw.findViewById<RibbonView>(R.id.already_redeemed).visibility = if (it.redeemed == 1) View.VISIBLE else View.GONE
            vw.findViewById<TextView>(R.id.vouchernumberbig2).setText("${it.verification_code.toString().chunked(2).joinToString("-")}")
            vw
        }
        adapter.setData(ArrayList(data))

        // The dots are hidden only when the adapter reports exactly one page.
        if (adapter.count == 1) {
            invoice.requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.GONE
        } else {
            invoice.requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.VISIBLE
        }

        val pager = invoice.requireView().findViewById<WrappingViewPager>(R.id.pager)
        pager.adapter = adapter
        // Setting the limit to the page count keeps every page in memory, so pages are not rebuilt
        // while swiping.
        pager.offscreenPageLimit = adapter.count
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // position is zero-based, so the second of three pages reads "2 of 3".
                invoice.requireView().findViewById<TextView>(R.id.position_ind).text = "${position + 1} of ${adapter.count}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // The pager is looked up again as a plain ViewPager; it is the same view as pager above.
        invoice.requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).setViewPager(invoice.requireView().findViewById<ViewPager>(R.id.pager))
        // onPageSelected does not fire for the page shown first, so the label is set here from
        // currentItem.
        invoice.requireView().findViewById<TextView>(R.id.position_ind).text = "${pager.currentItem + 1} of ${adapter.count}"

        invoice.requireView().findViewById<TextView>(R.id.ticket_type).text = ticket.ticket_type_name

        // ticket_start_date must match "dd-MM-yyyy HH:mm:ss". Otherwise parse throws
        // ParseException, which nothing in populateScreen catches. Day 5, month 3 at 18:30 shows
        // "Mar 05" and "06:30PM".
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val date: Date = dateFormat.parse(ticket.ticket_start_date!!)!!
        val smalldateformat = SimpleDateFormat("MMM dd", Locale.US).format(date)
        invoice.requireView().findViewById<TextView>(R.id.date).text = smalldateformat

        // The replacements are case-sensitive, so they only turn a lowercase am or pm marker into
        // uppercase and leave other text alone.
        val time = SimpleDateFormat("hh:mmaa", Locale.US).format(date).replace("am", "AM", ignoreCase = false).replace("pm", "PM", ignoreCase = false)

        invoice.requireView().findViewById<TextView>(R.id.time).text = time

        // The insert intent carries the start time in epoch milliseconds and the ticket name as
        // the title. If no app can handle it, startActivity throws and the catch shows the toast.
        invoice.TransparencyClick(invoice.requireView().findViewById(R.id.calendar)) {
            try {
                val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.time).putExtra(CalendarContract.Events.TITLE, ticket.hidden_ticket_name)
                invoice.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(MedaApplication.INSTANCE, "It seems that you don't have a calendar app, install one.", Toast.LENGTH_LONG).show()
            }
        }

        invoice.TransparencyClick(invoice.requireView().findViewById<View>(R.id.sharebutton)) {

            Helpers.shareText(invoice.requireContext(), "Meda Events", "I just bought an Event on Meda, it's called ${ticket.hidden_ticket_name}. I hope I'll see you there.")

        }

        // These rows feed both the on-screen list and the printable copy. The price is
        // ticket_type_price times ticket_amount followed by Br; a null price or value is rendered
        // through toString as the text null.
        val data2 = listOf(
                Pair("Item", ticket.hidden_ticket_name),
                Pair("Ticket Type", ticket.ticket_type_name),
                Pair("Price", "${(ticket.ticket_type_price?.times(ticket.ticket_amount))} Br"),
                Pair("Payee", ticket.ticket_owner),
                Pair("Mobile #", ticket.ticket_owner_mobile),
                Pair("Time", ticket.ticket_start_date),

                Pair("Payment Mode", ticket.payment_method),
                Pair("Reference Number", ticket.reference_number),
                Pair("Ticket Transaction Code", ticket.name),
        )

        // The save runs only after both storage permissions are granted. Any exception inside,
        // including bitmap or file errors, ends in the generic toast.
        invoice.TransparencyClick(invoice.requireView().findViewById<View>(R.id.downloadticket)) {
            invoice.permissionRequest {
                try {
                    val metrics = DisplayMetrics()
                    invoice.activity!!.windowManager.defaultDisplay.getMetrics(metrics)
                    val maxSize = metrics.widthPixels
                    // Builds an off-screen printable copy of the current ticket and saves it as an image
                    val inflating = LayoutInflater.from(invoice.context)
                    // The printable layout takes its layout params from customcontainer but is not
                    // attached to it, so it never appears on screen.
                    val stash: View = inflating.inflate(R.layout.eventinvoiceprintable, invoice.requireView().findViewById<ViewGroup>(R.id.customcontainer), false)

                    stash.findViewById<TextView>(R.id.voucherdenomination).text = ticket.hidden_ticket_name
                    // The pager's current index selects the code, and pages were mapped in list
                    // order, so the saved image matches the page the user is viewing.
                    stash.findViewById<TextView>(R.id.vouchernumberbig).text = "${ticket.ticket_verification_codes!!.get(invoice.requireView().findViewById<WrappingViewPager>(R.id.pager).currentItem).verification_code.toString().chunked(2).joinToString("-")}"
                    stash.findViewById<ImageView>(R.id.qrView).setImageBitmap(invoice.generateQRBitmap("EventRedeemer::${ticket.ticket_verification_codes!!.get(invoice.requireView().findViewById<WrappingViewPager>(R.id.pager).currentItem).verification_code}"))
                    stash.findViewById<TextView>(R.id.position_ind).text = "${invoice.requireView().findViewById<WrappingViewPager>(R.id.pager).currentItem + 1} of ${adapter.count}"
                    stash.findViewById<TextView>(R.id.ticket_type).text = ticket.ticket_type_name

                    for (item in data2) {
                        val (prop: String, value: String?) = item
                        // Rows are added to the printable list here, separately from the on-screen
                        // list filled at the end of populateScreen.
                        val vw = inflater.inflate(R.layout.payment_prop_val_list_item, stash.findViewById<LinearLayout>(R.id.prop_val_list), false)
                        vw.findViewById<TextView>(R.id.property).text = prop
                        vw.findViewById<TextView>(R.id.value).text = value.toString()
                        stash.findViewById<LinearLayout>(R.id.prop_val_list).addView(vw)
                    }
                    // The printable view is never attached, so nothing lays it out. Each part is
                    // measured as UNSPECIFIED, letting it take its natural size, and placed at the
                    // origin by hand, ending with voucherfullscreen, whose size becomes the bitmap
                    // size.
                    stash.findViewById<LinearLayout>(R.id.prop_val_list).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    stash.findViewById<LinearLayout>(R.id.prop_val_list).layout(0, 0, stash.findViewById<LinearLayout>(R.id.prop_val_list).measuredWidth, stash.findViewById<LinearLayout>(R.id.prop_val_list).measuredHeight)


                    stash.findViewById<TextView>(R.id.txt).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    stash.findViewById<TextView>(R.id.txt).layout(0, 0, stash.findViewById<TextView>(R.id.txt).measuredWidth, stash.findViewById<TextView>(R.id.txt).measuredHeight)

                    stash.findViewById<LinearLayout>(R.id.voucherfullscreen).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    stash.findViewById<LinearLayout>(R.id.voucherfullscreen).layout(0, 0, stash.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredWidth, stash.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredHeight)

                    // A zero measured width or height makes createBitmap throw
                    // IllegalArgumentException, which the outer catch turns into the error toast.
                    val bitmap = Bitmap.createBitmap(stash.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredWidth, stash.findViewById<LinearLayout>(R.id.voucherfullscreen).measuredHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    stash.findViewById<LinearLayout>(R.id.voucherfullscreen).draw(canvas)

                    // The file name combines the ticket name, the page position and a suffix, such
                    // as "<name> (1 of 2) | Meda Events". The result supplies the filename and
                    // absolutePath used below.
                    val result = Helpers.saveImageToInternalStorage(invoice.requireContext(), bitmap, "${ticket.hidden_ticket_name} (${invoice.requireView().findViewById<WrappingViewPager>(R.id.pager).currentItem + 1} of ${adapter.count}) | Meda Events")

                    val snackbar = Snackbar
                            .make(view, Html.fromHtml("Voucher is successfully saved in <b>Gallery</b> as <b>${result.filename}</b>"), Snackbar.LENGTH_LONG)
                    // A failure to open the file gets its own toast here, so it does not reach the
                    // outer catch.
                    snackbar.setAction("Open") {
                        snackbar.dismiss()
                        try {
                            Helpers.openFile(invoice.requireContext(), result.absolutePath)
                        } catch (e: Exception) {
                            Toast.makeText(MedaApplication.INSTANCE, "Error while opening file", Toast.LENGTH_LONG).show()
                        }
                    }
                    snackbar.show()
                } catch (e: Exception) {
                    Toast.makeText(MedaApplication.INSTANCE, "We're having a problem, please try again", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Clearing the list first means each repeated call, such as one per LiveData emission,
        // replaces the rows instead of appending to them.
        invoice.requireView().findViewById<LinearLayout>(R.id.prop_val_list).removeAllViews()
        for (item in data2) {
            val (prop: String, value: String?) = item
            val vw = inflater.inflate(R.layout.payment_prop_val_list_item, invoice.requireView().findViewById<ViewGroup>(R.id.prop_val_list), false)
            vw.findViewById<TextView>(R.id.property).text = prop
            vw.findViewById<TextView>(R.id.value).text = value.toString()
            invoice.requireView().findViewById<LinearLayout>(R.id.prop_val_list).addView(vw)
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar is black while this screen is in front; onPause switches it back.
        setStatusBar(false)
    }

    override fun onPause() {
        super.onPause()
        setStatusBar(true)
    }

    fun setStatusBar(orange: Boolean) {
        // statusBarColor exists only from Lollipop on; older versions keep their current color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window? = activity?.window
            window?.statusBarColor = resources.getColor(
                    if (orange) R.color.primary else R.color.black
            )
        }
    }

    /**
     * block runs only when both storage permissions are granted. A plain denial is checked before
     * a permanent one, so when both occur the retry dialog wins. Choosing retry calls
     * permissionRequest again with the same block.
     */
    fun permissionRequest(block: () -> Unit) {
        EzPermission.with(context!!).permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request { granted, denied, permanentDenied ->
            if (granted.size == 2) {
                block()
            } else if (denied.isNotEmpty()) {
                MaterialDialog(context!!).apply {
                    title(R.string.myQrStoragePermissionDeniedTitle)
                    message(R.string.myQrStoragePermissionDeniedMessage)
                    positiveButton(R.string.dialogAllow) { dialog ->
                        dialog.dismiss()
                        permissionRequest(block)
                    }
                    negativeButton(R.string.dialogCancel) { dialog -> dialog.dismiss() }
                    show()
                }
            } else if (permanentDenied.isNotEmpty()) {
                MaterialDialog(context!!).apply {
                    title(R.string.myQrStoragePermissionDeniedTitle)
                    message(R.string.myQrStoragePermissionDeniedMessage)
                    // For a permanent denial, Allow opens the app's settings page; block is not
                    // run from this branch.
                    positiveButton(R.string.dialogAllow) { dialog ->
                        startActivity(EzPermission.appDetailSettingsIntent(context))
                    }
                    negativeButton(R.string.dialogCancel) { dialog -> dialog.dismiss() }
                    show()
                }
            }
        }
    }


    /**
     * Both sides use the same 295 value passed through Screen.dp. The lowest error correction
     * level, L, is used. A WriterException gives null, and setImageBitmap(null) leaves the image
     * view empty.
     */
    fun generateQRBitmap(content: String): Bitmap? {
        val application = MedaApplication.INSTANCE.applicationContext
        val dimen1 = Screen.dp(application, 295f)
        val dimen2 = Screen.dp(application, 295f)
        try {
            val bitMatrix = MultiFormatWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    dimen1,
                    dimen2,
                    mapOf<EncodeHintType, ErrorCorrectionLevel>(
                            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.L)
            )
            val barcodeEncoder = BarcodeEncoder()
            return barcodeEncoder.createBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    fun TransparencyClick(vw: View, click: () -> Unit) {
        // This gives the same press feedback as the back button; click runs only on a CLICKED
        // result. Returning true consumes all touches on the view.
        vw.setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                TouchResult.DOWN -> {
                    ViewCompat.animate(v).setDuration(400).alpha(0.5f).start()
                }
                TouchResult.UP -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1f).start()
                }
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v).setDuration(400).alpha(1f).start()
                    click()
                }
                else -> {
                }
            }
            true
        }
    }
}
