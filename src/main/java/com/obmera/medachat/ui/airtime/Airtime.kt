/*
 * Lets the user buy an airtime voucher for the number in the phone field, and lists the user's
 * past purchases. Denominations from the view model become a Litho button list, and a choice there
 * sets selectedVoucher. The buy button asks the view model for a payment and opens MedaPayActivity
 * with request code 14122. When that activity returns, onActivityResult polls fresh purchase
 * history through executeAction until a purchase missing from currentHistory appears, then
 * navigates to the ticket screen. History loading runs myPurchases on a worker thread, draws any
 * immediate result, then redraws when its LiveData delivers.
 */
package com.obmera.medachat.ui.airtime

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.BirrButton.BirrButtonList
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discoverypage.airtimeKodeinModule
import com.obmera.medapay.MedaPayActivity
import com.facebook.litho.ComponentContext
import com.facebook.litho.LithoView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.airtime_fragment.*
import kotlinx.android.synthetic.main.phonenumber_view.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Every view reference below is a synthetic accessor from airtime_fragment or phonenumber_view, so
 * it resolves against the current view and fails once that view is gone. Most UI callbacks wrap
 * their work in runCatching, which swallows such failures.
 */
class Airtime : BaseFragment() {


    companion object {
        fun newInstance() = Airtime()
        /**
         * Each call builds a new "yy-MM-dd" formatter in UTC, so callers never share one mutable
         * SimpleDateFormat instance.
         */
        val formatter: () -> SimpleDateFormat = {
            val f = SimpleDateFormat("yy-MM-dd")
            f.timeZone = TimeZone.getTimeZone("UTC")
            f
        }
    }

    /**
     * Kodein resolves this on first access from the lazy container below, which combines
     * parentKodein with the auth and airtime modules.
     */
    private val viewModel: AirtimeViewModel by instance()

    override val layoutId: Int = R.layout.airtime_fragment
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(airtimeKodeinModule)
    }

    /**
     * Holds the sorted list last passed through displayHistory, unsuccessful entries included.
     * executeAction treats a purchase whose id is already here as old and keeps polling.
     */
    var currentHistory: List<PurchaseHistoryModel>? = null


    var phoneNumber: String? = null
    /**
     * Set by a positive choice in the button list or by the "amount" argument. openPayment refuses
     * to start while it is null.
     */
    var selectedVoucher : Number? = null

    /**
     * Starts a payment for selectedVoucher and the phone field text, with the purchaser name built
     * as "firstName familyName". Both validation errors are set on the phone field. While the
     * request is pending, the progress spinner is shown and the server error hidden; the observer
     * reverses this when the response arrives.
     */
    val openPayment : () -> Unit = {
        val voucher = selectedVoucher;
        if (voucher != null) {
            if (phoneNumberView.text.length > 0) {
                val userInfo = viewModel.userInfo
                val payRequest = viewModel.initiatePayment(voucher, PurchaseRequest((userInfo.firstName + " " + userInfo.familyName).toString(),null,(phoneNumberView.text.toString())))
                payRequest.observe(viewLifecycleOwner, Observer { it ->
                    runCatching {
                        buy_progress.visibility = View.GONE
                        Helpers.log("Payment Response: " + it?.paymentLink)

                        // A null response or status "error" only shows the error text. Any other
                        // status opens the payment screen with the reference number, and 14122 is
                        // the code onActivityResult waits for.
                        if (it == null || it.status == "error") {
                            generalservererrortext.visibility = View.VISIBLE
                        } else {
                            val b = Bundle()
                            b.putString("referenceNumber", it.referenceNumber)

                            val intent = Intent(context, MedaPayActivity::class.java).apply {
                                putExtras(b)
                            }
                            startActivityForResult(intent, 14122)
                        }
                    }
                })
                generalservererrortext.visibility = View.GONE
                buy_progress.visibility = View.VISIBLE
            } else {
                phoneNumberView.error = "Please insert phone number of the purchaser."
            }
        } else {
            phoneNumberView.error = "Please select topupamount."
        }
    }

    /**
     * AlphaAnimation is a view animation and does not change the view's real alpha, so without
     * setting GONE at the end the view would reappear at full opacity. Example:
     * loading_linearlayout fades over 500 ms, then leaves the layout.
     */
    private fun fadeOutAndHideView(animView : View) {
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = 500

        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                animView.visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })

        animView.startAnimation(fadeOut);
    }

    /**
     * Uses both parts of the myPurchases result: the immediate value (first) and the LiveData
     * (second). The call runs on a new thread so it can block, and all view work goes back through
     * runOnUiThread. runCatching drops the whole update if the activity or views are gone. noCache
     * goes to myPurchases and is also used later as reportError.
     */
    fun loadHistory(noCache : Boolean = false) {
        Handler().post {
            Thread {
                val myPurchases = viewModel.myPurchases(viewModel.userInfo.preferredUsername.toString(), noCache)
                runCatching {
                    activity!!.runOnUiThread {
                        if ((myPurchases.first) != null) {
                            runCatching {
                                // The refresh icon rotates toward 1800 degrees (20 quarter turns)
                                // over 6 s while the LiveData is pending. reset and cancel sit in
                                // runCatching because the view may have no Animation attached.
                                imageView20.animation.reset()
                            }
                            imageView20.animate()
                                    .rotation(20 * 90f)
                                    .setDuration(6000)
                                    .start()


                            fadeOutAndHideView(loading_linearlayout)
                            displayHistory(myPurchases.first?.history)
                        } else {
                            // With nothing to show yet, the loading block and icon stay visible
                            // and old rows are cleared.
                            loading_linearlayout.visibility = View.VISIBLE
                            loadingIcon.visibility = View.VISIBLE
                            NoInternet.visibility = View.GONE
                            historycontainerlist.removeAllViewsInLayout()
                        }
                        myPurchases.second.observe(viewLifecycleOwner, Observer {
                            loadingIcon.visibility = View.GONE
                            runCatching {
                                imageView20.animation.cancel()
                            }
                            imageView20.rotation = 90f

                            // Nothing is redrawn when the delivered list equals the one already
                            // shown. A null delivery after a shown list keeps that list and shows
                            // NoInternet. A non-null list replaces the rows and passes noCache as
                            // reportError, so an empty list only shows historyunavailable on a
                            // refresh with noCache true.
                            if(it != myPurchases.first?.history) {
                                if (it == null && (myPurchases.first) != null) {
                                    NoInternet.visibility = View.VISIBLE
                                }
                                if ((myPurchases.first) == null && it == null) {
                                    cachedNoInternet.visibility = View.VISIBLE
                                    NoInternet.visibility = View.GONE
                                }
                                if (it != null) {
                                    cachedNoInternet.visibility = View.GONE
                                    fadeOutAndHideView(loading_linearlayout)
                                    historycontainerlist.removeAllViewsInLayout()

                                    displayHistory(it, noCache)
                                }
                            }
                        })
                    }
                }
            }.start()
        }
    }

    /**
     * Rows are cleared only for a non-null list. A null list gives false for the size check and
     * reaches _it!!, and runCatching swallows the thrown exception, so only the loading block
     * fades. An empty list shows historyunavailable when reportError is true.
     */
    private fun displayHistory(_it : List<PurchaseHistoryModel>?, reportError : Boolean = true){
        _it?.let{ _ ->
            historycontainerlist.removeAllViews()
        }
        runCatching<Unit> {
            fadeOutAndHideView(loading_linearlayout)
            if (_it?.size == 0) {
                if (reportError) {
                    historyunavailable.visibility = View.VISIBLE
                }
            } else {
                // Sorted newest first. The full sorted list, not just the drawn rows, becomes
                // currentHistory.
                val cur = _it!!.sortedByDescending { it.date.toLong() }
                currentHistory = cur
                cur.map {
                    // Only successful purchases get a row.
                    if (it.successfull) {
                        // history dates are in seconds
                        val time = Date(it.date.toLong()).time * 1000

                        val inflater: LayoutInflater = LayoutInflater.from(context)
                        val view1: View = inflater.inflate(
                                R.layout.content_paymenthistoryitem,
                                historybox,
                                false /* attachToRoot */
                        )
                        // Counts whole 24-hour periods elapsed, by integer division of
                        // milliseconds, not calendar days. A purchase 30 hours ago gives 1 and
                        // shows "Yesterday"; one 47 hours ago also gives 1.
                        val day = ((Date().time - time) / 86400000).toInt()

                        var dayn = when (day) {
                            0 -> "Today"
                            1 -> "Yesterday"
                            else -> {
                                "$day days ago"
                            }
                        }


                        view1.findViewById<TextView>(R.id.phonenumber).text = it.purchaser
                        // Splits the voucher number into groups of four: "1234567890" shows as
                        // "PIN: 1234-5678-90".
                        view1.findViewById<TextView>(R.id.pin).text = "PIN: " + it.voucherNumber.toString().chunked(4).joinToString("-")
                        // Formats the amount with grouping and two decimals in the default locale,
                        // so 1500 shows as "-1,500.00".
                        view1.findViewById<TextView>(R.id.bramount).text = "-" + String.format("%,.2f", it.denominator.toDouble())
                        view1.findViewById<TextView>(R.id.daycounter).text = dayn
                        // Returning true consumes every event. DOWN dims the row to half opacity,
                        // UP restores it, and CLICKED also opens the ticket marked as an old
                        // purchase.
                        view1.setOnTouchListener { v, event ->
                            when (Helpers.isHovering(event)) {
                                null -> {}
                                TouchResult.DOWN -> {
                                    ViewCompat.animate(v)
                                            .setDuration(400)
                                            .alpha(0.5f).start()
                                }
                                TouchResult.UP -> {
                                    ViewCompat.animate(v)
                                            .setDuration(400)
                                            .alpha(1f).start()
                                }
                                TouchResult.CLICKED -> {
                                    ViewCompat.animate(v)
                                            .setDuration(400)
                                            .alpha(1f).start();
                                    openTickScreen(it, false)
                                }
                            }
                            true
                        }
                        historycontainerlist.addView(view1)
                    }
                }
            }
        }

    }

    /**
     * Polls for the newest purchase after payment. inStack is shared by every retry and by the
     * manual button, so once successAction runs, all later calls stop; so do they once the view is
     * gone. With arg true it retries every 1000 ms; with arg false it checks once.
     */
    private fun executeAction(inStack: Ref.BooleanRef,  arg  : Boolean? = false) {
        if (!inStack.element && view != null) {
            // Passes true for the noCache argument, unlike the first history load. Each call
            // subscribes again to the returned LiveData, so each retry adds its own observer.
            val myPurchases = viewModel.myPurchases(viewModel.userInfo.preferredUsername.toString(), true)
            myPurchases.second.observe(viewLifecycleOwner, Observer {
                runCatching {
                    // An empty or missing list means the purchase has not shown up yet. Only the
                    // looping mode (arg true) schedules another try 1000 ms later.
                    if (it == null || it.size == 0) {
                        Handler().postDelayed({
                            if (arg == true)
                                executeAction(inStack, arg)
                        }, 1000)
                    } else {
                        val lst = it.sortedByDescending { it.date.toLong() };
                        val latest = lst[0]

                        val currentDateMs = Date().time
                        val dayn = Date(currentDateMs - latest.date.toLong()).hours / 24

                        if (dayn < 1) {
                            // A latest purchase already in currentHistory was there before
                            // payment, so polling continues. Otherwise the flag is set before
                            // successAction, which stops pending retries and the manual button at
                            // the check on entry.
                            if (currentHistory?.any { it.purhcaseId == latest.purhcaseId } == true) {
                                Handler().postDelayed({
                                    if (arg == true)
                                        executeAction(inStack, arg)
                                }, 1000)
                            } else {
                                inStack.element = true;
                                successAction(latest);
                            }
                        } else {
                            Handler().postDelayed({
                                if (arg == true)
                                    executeAction(inStack, arg)
                            }, 1000)
                        }
                    }
                }
            })
        }
    }

    /**
     * Restores the purchase form, hides the waiting indicator and the manual check button, and
     * opens the ticket marked as new.
     */
    private fun successAction(latest : PurchaseHistoryModel){
        activity!!.runOnUiThread {
            airtimepurchaseholder.visibility = View.VISIBLE
            retriveIndicator.visibility = View.GONE
            askmedaforvoucher.visibility = View.GONE
            openTickScreen(latest, true)
        }
    }

    /**
     * Adds the fixed amounts 25, 50, 100, 500, 1000 and 1500, each kept positive when the server
     * offered it and negated when it did not; distinct then drops the duplicates. Example: [25,
     * 100, 200] gives [25, 100, 200, -50, -500, -1000, -1500]. A negative choice reaches
     * choiceAction in onViewCreated and shows noStock. toInt truncates fractional amounts.
     */
    fun combinewithExpected(amounts: List<Number>): List<Number> {
        val av = amounts.map { it.toInt() }
        return (av + listOf(-25, -50, -100, -500, -1000, -1500).map {
            if (av.contains(it * -1))
                it * (-1)
            else
                it
        }).distinct()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are not read, so polling starts however the payment screen closed.
        // The looping poll starts 1.5 s after the result, and the manual check button appears 2 s
        // later, 3.5 s in. Both share inStack, so whichever finds the purchase first ends the
        // rest.
        if (requestCode == 14122) {
            airtimepurchaseholder.visibility = View.GONE
            retriveIndicator.visibility = View.VISIBLE
            val inStack = Ref.BooleanRef();

            Handler().postDelayed({
                executeAction(inStack, true)

                Handler().postDelayed({
                    runCatching {

                        activity!!.runOnUiThread {
                            runCatching {
                                askmedaforvoucher.visibility = View.VISIBLE
                                askmedaforvoucher.setOnTouchListener { v, event ->
                                    when (Helpers.isHovering(event)) {
                                        null -> {}
                                        TouchResult.DOWN -> {
                                            ViewCompat.animate(v)
                                                    .setDuration(400)
                                                    .alpha(0.5f).start()
                                        }
                                        TouchResult.UP -> {
                                            ViewCompat.animate(v)
                                                    .setDuration(400)
                                                    .alpha(1f).start()
                                        }
                                        TouchResult.CLICKED -> {
                                            ViewCompat.animate(v)
                                                    .setDuration(400)
                                                    .alpha(1f).start();
                                            // Runs a single check, not a loop, using the same flag
                                            // as the automatic polling.
                                            executeAction(inStack, false)
                                        }
                                    }
                                    true
                                }
                            }
                        }
                    }
                }, 2000)

            }, 1500)
        }
    }
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val componentContext = ComponentContext(context)
        // The toolbar's navigation button pops this fragment from the back stack.
        toolbar6.setNavigationOnClickListener {
            findNavController().popBackStack()
        }


        // The refresh icon reloads history with noCache true.
        imageView20.setOnClickListener {
            runCatching {
                loadHistory(true)
            }
        }

        Helpers.hideSoftKeyBoard(requireContext(), view)
        supportNumber.setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> {
                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(0.5f).start()
                }
                TouchResult.UP -> {
                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(1f).start()
                }
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(1f).start()
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550")))
                }
            }
            true
        }
        // phoneNumberView comes from this inflated layout, so this must run before the field is
        // read below.
        phonenumbercontainer.addView(LayoutInflater.from(context).inflate(
                R.layout.phonenumber_view,
                phonenumbercontainer,
                false /* attachToRoot */
        ))

        try {
            val imm = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 2)
        } catch (e: Exception) {
        }
        val userInfo = viewModel.userInfo

        // The field holds the user's preferredUsername and has no key listener, so it cannot be
        // typed into. openPayment's length check therefore depends on that value.
        phoneNumberView.setText(userInfo.preferredUsername.toString())
        phoneNumberView.keyListener = null

        // The amounts area shimmers until the denominations observer unveils it.
        amountsshimmer.veil()

        // An "amount" argument selects that voucher and starts payment at once, before
        // denominations load. The same value also becomes the button list's initial choice.
        arguments?.let {
            if(it["amount"] != null) {
                selectedVoucher = it["amount"] as Number
                openPayment()
            }
        }


        // A null list hides the buy button and shows the server error. Otherwise amounts are
        // sorted ascending before merging. A positive choice sets selectedVoucher; a non-positive
        // one only shows noStock and leaves the previous selection in place. Exceptions, such as
        // those from views already destroyed, are ignored.
        viewModel.availableDenominations.observe(viewLifecycleOwner, Observer {
            try {
                amountsshimmer.unVeil()
                amountsshimmer.visibility = View.GONE
                if (it == null) {
                    serverError.visibility = View.VISIBLE
                    textView2.visibility = View.GONE
                    amounterrortext.text = "We're having a problem connecting with our servers."
                    buybutton.visibility = View.GONE
                } else {
                    amountsHolder.addView(LithoView.create(componentContext, BirrButtonList.create(componentContext).let { builder ->
                        builder.amounts(combinewithExpected(it.sortedBy { it.toInt() })).initialBirr(arguments?.get("amount") as Number?).choiceAction {
                            if (it.toFloat() > 0) {
                                noStock.visibility = View.GONE;
                                selectedVoucher = it
                            } else {
                                noStock.visibility = View.VISIBLE
                            }
                        }.build()
                    }))
                }
            } catch (e: Exception) {

            }
        })

        // Gives the same press feedback as the history rows, and a click starts openPayment.
        buybutton.setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                null -> {}
                TouchResult.DOWN -> {

                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(0.5f).start()
                }
                TouchResult.UP -> {

                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(1f).start()
                }
                TouchResult.CLICKED -> {

                    ViewCompat.animate(v)
                            .setDuration(400)
                            .alpha(1f).start()

                    openPayment()
                }
            }
            true
        }
        // Runs the first history load with noCache false, so an empty list shows no
        // historyunavailable message.
        loadHistory()
    }

    /**
     * Navigates through the activity's discoveryNavHost controller. "ticket" carries the model,
     * and "isnew" is true only when called from successAction.
     */
    fun openTickScreen(it : PurchaseHistoryModel, isnew : Boolean = false){
        Navigation.findNavController(requireActivity(),R.id.discoveryNavHost).navigate(R.id.action_airtime_to_airtimeTicket, bundleOf("ticket" to it, "isnew" to isnew))
    }

}
