/*
 * Shows one school fee invoice for a student and lets the user pay whatever is outstanding.
 * onViewCreated reads a FullFee, a Student and a phone number from the fragment arguments and
 * passes the fee to renderpage. renderpage fills the page, adds one row per fee component, and
 * picks Pending or Paid styling. For an outstanding fee, a tap calls payFee, and onPaymentResponse
 * saves referenceNumber and feeId before it opens MedaPayActivity with request code 14122. When
 * that activity reports success, onActivityResult reads the saved values back to call
 * verifyPayment and redraws the page with the fee it returns.
 */
package com.obmera.medachat.ui.school

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.airtime.PurchaseRequest
import com.obmera.medachat.ui.airtime.PurchaseResponse
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.schoolKodeinModule
import com.obmera.medapay.MedaPayActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class Invoice : BaseFragment() {
    override val layoutId = R.layout.contents_invoice_school
    private val viewModel: SchoolViewModel by instance()

    /**
     * Resolved lazily: it extends the parent container and imports the auth and school modules,
     * and viewModel is looked up from it through instance().
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(schoolKodeinModule)
    }

    /**
     * Empty until onPaymentResponse stores the reference from the payFee response, and
     * onActivityResult later sends it in the ActivateRequest.
     */
    var referenceNumber = ""
    /**
     * Holds fee.name of the fee being paid, set together with referenceNumber so verifyPayment
     * checks the same fee.
     */
    var feeId = ""
    /**
     * Placeholder that onViewCreated replaces before renderpage reads its student_name and student
     * fields.
     */
    var student = Student("", "")
    var phoneNumber = ""

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.schooltoolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        // The casts throw when an argument is missing or has another type, so the caller must
        // supply "fullfee", "student" and "fetcheeNumber".
        val fullFee = arguments?.get("fullfee") as FullFee
        student = arguments?.get("student") as Student
        phoneNumber = arguments?.get("fetcheeNumber") as String
        // Runs last because renderpage reads the student and phoneNumber fields just assigned.
        renderpage(fullFee)
    }

    override fun onPause() {
        super.onPause()
        // Resets the status bar to the primary color, so a green Paid color does not stay after
        // leaving this page.
        setStatusBar(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Matches the request code passed to startActivityForResult in onPaymentResponse;
            // other codes are ignored.
            14122 -> {
                // Only an exact match of the "result" extra with the SUCCESS name continues, so a
                // null intent or any other result does nothing here.
                if (data?.getStringExtra("result") == MedaPayActivity.ResultType.SUCCESS.name) {
                    // Posts the verification 500 ms later on the current thread's looper, and
                    // runCatching swallows any exception thrown inside, such as requireView
                    // failing once the view is gone.
                    Handler().postDelayed({
                        runCatching {
                            activity?.runOnUiThread {
                                // Observed with viewLifecycleOwner, so the observer is removed
                                // when the fragment's view is destroyed.
                                viewModel.verifyPayment(
                                    ActivateRequest(
                                        referenceNumber,
                                        feeId
                                    )
                                ).observe(
                                    viewLifecycleOwner
                                ) {
                                    runCatching {
                                        // A returned fee means verification succeeded: the success
                                        // layout is shown and the page is redrawn from it, which
                                        // switches to Paid styling when its outstanding_amount is
                                        // 0.0.
                                        if (it?.fee != null) {
                                            requireView().findViewById<ProgressBar>(R.id.historyprogressbar2).visibility =
                                                View.GONE
                                            activity?.runOnUiThread {
                                                requireView().findViewById<LinearLayout>(R.id.paymentsuccesslay).visibility =
                                                    View.VISIBLE
                                                renderpage(it.fee)
                                            }
                                        } else {
                                            // Same error state that onPaymentResponse uses for a
                                            // null response.
                                            activity?.runOnUiThread {
                                                requireView().findViewById<ProgressBar>(R.id.historyprogressbar2).visibility =
                                                    View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.paymentschoolbutton)
                                                    .setBackgroundColor(Color.parseColor("#D71C1C"))
                                                requireView().findViewById<TextView>(R.id.paymenttext).text =
                                                    "Something went wrong, please try again."
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 500)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun renderpage(fee: FullFee) {
        // Clears earlier rows so that a redraw after verification does not duplicate the
        // components.
        requireView().findViewById<LinearLayout>(R.id.components).removeAllViews()
        // "%,.2f" groups thousands and keeps two decimals, so 12345.5 becomes "12,345.50 Br" in an
        // English locale.
        requireView().findViewById<TextView>(R.id.paymentamount).text =
            "${String.format("%,.2f", fee.grand_total)} Br"
        requireView().findViewById<TextView>(R.id.totalamount).text =
            "${String.format("%,.2f", fee.grand_total)} Br"

        // Replaces the %amount% placeholder in the current text; once replaced, or after the error
        // text is set, later redraws find no placeholder and leave it as is.
        requireView().findViewById<TextView>(R.id.paymenttext).text =
            requireView().findViewById<TextView>(R.id.paymenttext).text.toString()
                .replace("%amount%", "${String.format("%,.2f", fee.grand_total)} Br")
        requireView().findViewById<TextView>(R.id.paymentdate).text = fee.due_date
        requireView().findViewById<TextView>(R.id.smallpaymentdate).text = fee.due_date
        requireView().findViewById<TextView>(R.id.studentname).text = student.student_name
        requireView().findViewById<TextView>(R.id.studentnamebig).text = student.student_name
        requireView().findViewById<TextView>(R.id.studentref).text = student.student
        // Shows the last space-separated word of the name: a three-word name gives the third word,
        // and a one-word name gives the whole name.
        requireView().findViewById<TextView>(R.id.parentname).text =
            student.student_name.split(" ").last()
        requireView().findViewById<TextView>(R.id.guardianphone).text = phoneNumber
        for (component in fee.components) {
            val v = LayoutInflater.from(requireContext())
            // Passing the parent with attachToRoot false gives the row proper layout params, and
            // addView below attaches it.
            val view = v.inflate(
                R.layout.schoolpaymentcomponentitem,
                requireView().findViewById(R.id.components),
                false
            )
            val paymentName = view.findViewById<TextView>(R.id.paymentname)
            // A null description leaves just the category, otherwise it is appended after a comma,
            // e.g. "Tuition, Term 1".
            val comment = if (component.description != null)
                ", ${component.description}"
            else ""
            paymentName.text = component.fees_category + comment
            // Looked up on the row view, so it sets the row's own amount rather than the page
            // total that shares this id.
            val amount = view.findViewById<TextView>(R.id.totalamount)
            amount.text = "${String.format("%,.2f", component.amount)} Br"
            requireView().findViewById<LinearLayout>(R.id.components).addView(view)
        }

        // Read once per render and captured by the touch listener for the payment request.
        val userInfo = viewModel.getUserInfo()

        // Exact comparison with 0.0, so any nonzero outstanding amount, negative included, shows
        // the pay button.
        if (fee.outstanding_amount != 0.0) {
            requireView().findViewById<LinearLayout>(R.id.paymentschoolbutton).visibility =
                View.VISIBLE
            // Helpers.isHovering classifies each event: DOWN dims the button, UP restores it, and
            // CLICKED restores it and starts payment. Returning true consumes every event.
            requireView().findViewById<LinearLayout>(R.id.paymentschoolbutton).setOnTouchListener { v, event ->
                when (Helpers.isHovering(event)) {
                    TouchResult.DOWN -> {
                        ViewCompat.animate(v).setDuration(400L)
                            .alpha(0.5f).start()
                    }
                    TouchResult.UP -> {
                        ViewCompat.animate(v).setDuration(400L)
                            .alpha(1f).start()
                    }
                    TouchResult.CLICKED -> {
                        ViewCompat.animate(v).setDuration(400L)
                            .alpha(1f).start()
                        requireView().findViewById<ProgressBar>(R.id.historyprogressbar2).visibility =
                            View.VISIBLE
                        // Pays by fee.name with a request built from the user's full name, null
                        // and the preferred username.
                        viewModel.payFee(
                            fee.name, PurchaseRequest(
                                userInfo.firstName + " " + userInfo.familyName,
                                null,
                                userInfo.preferredUsername.toString()
                            )
                        ).observeForever {
                            onPaymentResponse(fee, it)
                        }
                    }
                    else -> {
                    }
                }
                true
            }
            requireView().findViewById<Toolbar>(R.id.schooltoolbar)
                .setBackgroundColor(resources.getColor(R.color.primary))
            requireView().findViewById<LinearLayout>(R.id.ticketheader)
                .setBackgroundColor(resources.getColor(R.color.primary))
            requireView().findViewById<TextView>(R.id.paymentstatus)
                .setTextColor(resources.getColor(R.color.primary))
            // Pending uses the primary color on the toolbar, header, status text and status bar.
            requireView().findViewById<TextView>(R.id.paymentstatus).text = "Pending"
            setStatusBar(false)
        } else {
            requireView().findViewById<LinearLayout>(R.id.paymentschoolbutton).visibility =
                View.GONE
            requireView().findViewById<Toolbar>(R.id.schooltoolbar)
                .setBackgroundColor(resources.getColor(R.color.schoolgreen))
            requireView().findViewById<LinearLayout>(R.id.ticketheader)
                .setBackgroundColor(resources.getColor(R.color.schoolgreen))
            requireView().findViewById<TextView>(R.id.paymentstatus)
                .setTextColor(resources.getColor(R.color.schoolgreen))
            // Paid uses schoolgreen in the same places and hides the pay button.
            requireView().findViewById<TextView>(R.id.paymentstatus).text = "Paid"
            setStatusBar(true)
        }
    }

    private fun onPaymentResponse(fullFee: FullFee, response: PurchaseResponse?) {
        // A null response hides the spinner and shows the error color and message on the pay
        // button.
        if (response == null) {
            requireView().findViewById<ProgressBar>(R.id.historyprogressbar2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.paymentschoolbutton)
                .setBackgroundColor(Color.parseColor("#D71C1C"))
            requireView().findViewById<TextView>(R.id.paymenttext).text =
                "Something went wrong, please try again."
        } else {
            // The !! throws on a null reference number before anything is stored or launched.
            Helpers.log(response.referenceNumber!!)
            val bundle = Bundle()
            bundle.putString("referenceNumber", response.referenceNumber)
            // Both values are kept on the fragment because onActivityResult needs them once
            // MedaPayActivity returns.
            referenceNumber = response.referenceNumber
            feeId = fullFee.name
            val intent = Intent(
                context,
                MedaPayActivity::class.java
            )
            intent.putExtras(bundle)
            // Launched from the fragment, so the result comes back to this fragment's
            // onActivityResult under code 14122.
            startActivityForResult(
                intent,
                14122
            )
        }
    }

    fun setStatusBar(green: Boolean) {
        // statusBarColor exists only from Lollipop onward, and on older versions the bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.activity?.window?.statusBarColor =
                if (green) resources.getColor(R.color.schoolgreen) else resources.getColor(R.color.primary)
        }
    }
}
