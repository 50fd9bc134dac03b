/*
 * Shows a screen that looks up a ticket by a verification code, lists its details and lets the
 * user redeem it. The code comes either from the "verificationCode" navigation argument or from
 * the mcc text field. Either way, populateDetails runs next. It asks the SchoolViewModel for the
 * redeem status, fills the detail rows, and wires the redeem button to redeemTicket. Three panels
 * (insert_code, see_details, progress) are shown and hidden in turn, and a success panel appears
 * once redeemTicket returns a result. The holder background and status bar switch between green,
 * red and primary to show the state.
 */
package com.obmera.medachat.ui.qr

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.schoolKodeinModule
import com.obmera.medachat.ui.school.SchoolViewModel

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class EventRedeemer: BaseFragment() {

    override val layoutId = R.layout.event_redeemer
    /**
     * Built lazily on first access. It extends the parent container with the auth and school
     * modules so that viewModel can be resolved from it.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(schoolKodeinModule)
    }
    /**
     * Resolved from the kodein container above when it is first used.
     */
    private val viewModel by instance<SchoolViewModel>()
    /**
     * Set from the argument or the typed code before populateDetails runs. populateDetails and the
     * redeem call use their own parameter, not this field.
     */
    var verificationCode: String? = null

    /**
     * Resets the status bar to primary when the screen leaves the foreground, so the green colour
     * is held only while this fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        setStatusBar(false)
    }

    override fun onResume() {
        super.onResume()
        setStatusBar(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar's navigation icon pops this fragment off the back stack.
        getView()?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.setNavigationOnClickListener {
                findNavController().popBackStack()
            }
        }
        // With an argument, the entry form stays hidden and the lookup starts at once.
        val vrc = arguments?.getString("verificationCode")
        vrc?.let {
            verificationCode =it
            populateDetails(it)
        } ?: run {
            // Without an argument, the manual entry form is shown and the lookup waits for the
            // button.
            getView()?.findViewById<LinearLayout>(R.id.insert_code)?.visibility = LinearLayout.VISIBLE
            getView()?.findViewById<Button>(R.id.insertmcc)?.setOnClickListener {
                // If the field is missing, the text is null and its toString gives "null". That is
                // four characters, so the length check below rejects it.
                val mcc = getView()?.findViewById<EditText>(R.id.mcc)?.text.toString()
                // Only the length is checked. For example, "12345" shows the toast and stays on
                // the form, while "123456" goes on to the lookup.
                if (mcc.length < 6) {
                    Toast.makeText(
                        MedaApplication.INSTANCE,
                        "Please insert a valid MCC",
                        Toast.LENGTH_LONG
                    ).show()
                    return@setOnClickListener
                }
                verificationCode = mcc
                populateDetails(mcc)
            }
        }
    }

    fun populateDetails(verificationCode: String) {
        getView()?.findViewById<LinearLayout>(R.id.insert_code)?.visibility = LinearLayout.GONE
        getView()?.findViewById<LinearLayout>(R.id.see_details)?.visibility = LinearLayout.GONE
        // Only the progress panel is visible while the status request is pending.
        getView()?.findViewById<LinearLayout>(R.id.progress)?.visibility = LinearLayout.VISIBLE
        Helpers.hideSoftKeyBoard(requireContext(), requireView())
        setStatusBar(true)
        getView()?.findViewById<ConstraintLayout>(R.id.holder)?.setBackgroundColor(resources.getColor(R.color.schoolgreen))
        // The observer is bound to the view lifecycle, so callbacks stop once the view is
        // destroyed. Each call of populateDetails adds another observer.
        viewModel.getRedeemStatus(verificationCode).observe(viewLifecycleOwner) {
            getView()?.findViewById<LinearLayout>(R.id.progress)?.visibility = LinearLayout.GONE
            // A null response, result or ticket all lead to the else branch.
            val ticket = it?.result?.ticket
            if (ticket != null) {
                getView()?.findViewById<LinearLayout>(R.id.see_details)?.visibility =
                    LinearLayout.VISIBLE
                // Each label/value pair becomes one row. The price gets " Br" appended, so a price
                // of 50 shows as "50 Br".
                listOf(
                    "Item" to ticket.hidden_ticket_name,
                    "Ticket Type" to ticket.ticket_type_name,
                    "Price" to "${ticket.ticket_type_price} Br",
                    "Payee" to ticket.ticket_owner,
                    "Mobile #" to ticket.ticket_owner_mobile,
                    "Time" to ticket.ticket_start_date,
                    "Payment Mode" to ticket.payment_method,
                    "Reference Number" to ticket.reference_number,
                    "Ticket Transaction Code" to ticket.name
                ).also {
                    val inflater = LayoutInflater.from(requireContext())
                    // The old rows are cleared first so that a repeat lookup does not stack
                    // duplicate rows.
                    getView()?.findViewById<LinearLayout>(R.id.prop_val_list)?.removeAllViews()
                    for (item in it) {
                        // Passing the parent with attachToRoot false gives the row its layout
                        // params without adding it. It is added explicitly below.
                        val view = inflater.inflate(
                            R.layout.payment_prop_val_list_item,
                            getView()?.findViewById<ViewGroup>(R.id.prop_val_list),
                            false
                        )
                        view.findViewById<TextView>(R.id.property).setTextColor(Color.WHITE)
                        view.findViewById<TextView>(R.id.value).setTextColor(Color.WHITE)
                        view.findViewById<TextView>(R.id.property).text = item.first
                        view.findViewById<TextView>(R.id.value).text = item.second.toString()
                        getView()?.findViewById<LinearLayout>(R.id.prop_val_list)?.addView(view)
                    }
                }
                // This listener is replaced each time a ticket loads. It captures the code passed
                // into this call.
                getView()?.findViewById<Button>(R.id.redeem)?.setOnClickListener {
                    getView()?.findViewById<LinearLayout>(R.id.insert_code)?.visibility =
                        LinearLayout.GONE
                    getView()?.findViewById<LinearLayout>(R.id.see_details)?.visibility =
                        LinearLayout.GONE
                    getView()?.findViewById<LinearLayout>(R.id.progress)?.visibility =
                        LinearLayout.VISIBLE
                    // The redeemer is identified by the current user's preferredUsername, turned
                    // into a string.
                    viewModel.redeemTicket(
                        viewModel.getUserInfo().preferredUsername.toString(),
                        verificationCode
                    ).observe(viewLifecycleOwner) { res ->
                        res?.result?.let { r ->
                            getView()?.findViewById<LinearLayout>(R.id.success)?.visibility = LinearLayout.VISIBLE
                            getView()?.findViewById<LinearLayout>(R.id.progress)?.visibility = LinearLayout.GONE
                            // An error code below 1 counts as success. For example, "0" gives the
                            // green screen and "3" gives the red error screen.
                            when (r.errorCode!!.toInt() < 1) {
                                true -> {
                                    setStatusBar(true)
                                    getView()?.findViewById<ConstraintLayout>(R.id.holder)?.setBackgroundColor(
                                        resources.getColor(R.color.schoolgreen)
                                    )
                                    getView()?.findViewById<TextView>(R.id.result)?.text =
                                        "Successfully Redeemed!"
                                    getView()?.findViewById<TextView>(R.id.resdesc)?.visibility = View.GONE
                                }

                                false -> {
                                    // Turns the status bar red to match the red holder background
                                    // set below.
                                    red()
                                    getView()?.findViewById<TextView>(R.id.resdesc)?.visibility =
                                        View.VISIBLE
                                    getView()?.findViewById<TextView>(R.id.result)?.text =
                                        "Error Code: ${r.errorCode}"
                                    getView()?.findViewById<TextView>(R.id.resdesc)?.text =
                                        r.message!!
                                    getView()?.findViewById<ConstraintLayout>(R.id.holder)
                                        ?.setBackgroundColor(getResources().getColor(R.color.medared))
                                }
                            }
                        } ?: run {
                            // With no result, the user is sent back to the entry form to try
                            // again.
                            getView()?.findViewById<LinearLayout>(R.id.progress)?.visibility =
                                LinearLayout.GONE
                            getView()?.findViewById<LinearLayout>(R.id.insert_code)?.visibility =
                                LinearLayout.VISIBLE
                            Toast.makeText(
                                MedaApplication.INSTANCE,
                                "An error occured",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            } else {
                // A failed lookup shows the entry form even when the code came from the argument,
                // so a code can then be typed in by hand.
                getView()?.findViewById<LinearLayout>(R.id.insert_code)?.visibility = LinearLayout.VISIBLE
                Toast.makeText(MedaApplication.INSTANCE, "An error occured", Toast.LENGTH_LONG).show()
            }
        }
    }

    fun red() {
        // The status bar colour can only be set from API 21 (Lollipop) on. Older devices keep
        // their default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.window?.statusBarColor = resources.getColor(R.color.medared)
        }
    }

    fun setStatusBar(green: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // True gives schoolgreen and false gives the app's primary colour.
            activity?.window?.statusBarColor = resources.getColor(if(green) R.color.schoolgreen else R.color.primary)
        }
    }
}
