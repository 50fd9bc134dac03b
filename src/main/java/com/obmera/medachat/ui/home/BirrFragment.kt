/*
 * Runs a Birr amount keypad: each pad button edits priceString, a text amount kept to two decimals
 * and under the MedaPay maximum, and the whole part and cents are redrawn in two animated text
 * views. The send, request and QR buttons pass that amount to initializePayment, which either
 * navigates to a recipient picker or opens a share chooser. binds needs the view to exist, so it
 * runs from onViewCreated, and onResume redraws the stored amount. HomeViewModel comes from a
 * Kodein scope built on the parent scope plus the auth and home modules.
 */
package com.obmera.medachat.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.formatDecimal
import com.obmera.medachat.view.PadButton
import com.obmera.medachat.view.badge.Badge
import com.obmera.medapay.MedaPay
import com.afollestad.materialdialogs.MaterialDialog
import com.hanks.htextview.scale.ScaleTextView
import org.json.JSONObject
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class BirrFragment : BaseFragment() {
    /**
     * Built lazily, so the scope is only assembled the first time mViewModel or another binding is
     * resolved.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(homeKodeinModule)
    }
    private val mViewModel by instance<HomeViewModel>()
    override val layoutId = R.layout.fragment_birr
    var notificationsBadge: Badge? = null
    var notificationMenu: View? = null
    /**
     * The amount exactly as typed, such as "12.5" or "12."; it starts at "0" and is shared by the
     * keypad, every redraw and initializePayment.
     */
    private var priceString = "0"
    @SuppressLint("RestrictedApi")
    private fun  binds() {
        // The order of this list does not matter, because each button's own getitemString decides
        // what a tap does.
        val padViews = listOf<PadButton>(requireView().findViewById(R.id.pad_1), requireView().findViewById(R.id.pad_2), requireView().findViewById(R.id.pad_3),
            requireView().findViewById(R.id.pad_4), requireView().findViewById(R.id.pad_5), requireView().findViewById(R.id.pad_6), requireView().findViewById(R.id.pad_7),
            requireView().findViewById(R.id.pad_8), requireView().findViewById(R.id.pad_9), requireView().findViewById(R.id.pad_dot),
            requireView().findViewById(R.id.pad_0),requireView().findViewById(R.id.pad_back))
        requireView().findViewById<LinearLayout>(R.id.sendButton).setOnClickListener {
            initializePayment(true)
        }
        requireView().findViewById<LinearLayout>(R.id.RequestButton).setOnClickListener {
            initializePayment(false)
        }

        // The QR button starts the same payment flow as send, with isQr set to true.
        requireView().findViewById<ImageView>(R.id.qrbutton).setOnClickListener {
            initializePayment(true,true)
        }
        requireView().findViewById<ImageView>(R.id.payhistorybutton).setOnClickListener {
            // If navigation throws, a restart dialog is shown instead of letting the exception
            // escape the click handler.
            try {
                val data = bundleOf("Placeholder" to true)
                Navigation.findNavController(requireActivity(), R.id.birrNavHost).navigate(R.id.action_home_to_pay_nav, data)
            } catch (exception: Exception) {
                val mDialog = MaterialDialog(requireContext())
                mDialog
                    .message(text = "A problem occurred, please restart the app again.")
                    .positiveButton(R.string.dialogOk)
                mDialog.show()
            }
        }
        // The adapter's handler params carry this fragment and the current user info, so actions
        // from the list can act through this screen.
        requireView().findViewById<RecyclerView>(R.id.appActions).adapter =
            AppActionsAdapter(AppActionsAdapter.AppActionOwner.HOME_FRAGMENT, mViewModel.getFirestoreOptions(viewLifecycleOwner, true))
                .apply { appActionHandlerParams = AppActionHandlerParams(this@BirrFragment, mViewModel.userInfo) }
        // Initial render: "12.5" splits into ["12","5"], the whole part is shown with grouping
        // ("12,345" for 12345), and the cents view shows ".50"; with no dot the cents view is
        // hidden.
        val pieces = priceString.split(".")
        requireView().findViewById<ScaleTextView>(R.id.br_value).animateText(String.format("%,d", pieces[0].toInt()))
        val cents = requireView().findViewById<ScaleTextView>(R.id.centspos)
        if (pieces.size > 1)   {
            cents.visibility=View.VISIBLE
            // "12." shows only the dot, a single decimal is padded with a zero, and two decimals
            // are shown as typed.
            when (pieces[1].length) {
                0 -> cents.animateText(".")
                1 -> cents.animateText(".${pieces[1] }0")
                else -> cents.animateText(".${pieces[1]}")
            }
        } else{
            cents.animateText("")
            cents.visibility=View.GONE
        }
        padViews.forEach { pv ->
            pv.setOnClickListener {
                val id=(it as PadButton).getitemString()
                print(id)
                when (id) {
                    "⌫" -> {
                        // Backspace: "0.5" becomes "0.", the trailing-dot step below turns it into
                        // "0", and an emptied string such as "5" becomes "0".
                        priceString = priceString.dropLast(1)
                        if (priceString.take(1) == ".") {
                            val num = priceString.split(".")
                            priceString = if(num.size==2) "0." + num[1] else "0"
                        }
                        // Dropping a trailing dot means one backspace after "12.5" leaves "12",
                        // not "12.".
                        if (priceString.takeLast(1) == ".") {
                            val num2 = priceString.split(".")
                            priceString = "${num2[0]}"
                        }
                        if (priceString.isEmpty()) {
                            priceString = "0"
                        }

                    }
                    "." -> {
                        // At most one dot is allowed, and since value minus 0.01 must stay under
                        // the integer part of the maximum, "N." is accepted only when N does not
                        // exceed that integer.
                        if (!priceString.contains(".")) {
                            if (priceString.toFloat()-0.01f < MedaPay.options().getMedaPayMaxPaymentAmount().toInt())
                                priceString += "$id"
                        }
                    }
                    else -> {
                        // A digit is added only if the new text stays under the maximum by the
                        // same 0.01 test, and, once a dot exists, only while at most one decimal
                        // digit is present, so "3.45" refuses any further digit.
                        if ((priceString + id).toFloat()- 0.01f < MedaPay.options().getMedaPayMaxPaymentAmount().toInt()) {
                            val cents = priceString.split(".")
                            // A string starting with a dot is rewritten as "0." plus its decimals,
                            // or "0" if there are none.
                            if (cents[0] == "") {
                                priceString = if(cents.size==2) "0." + cents[1] else "0"
                            } else{
                                if(cents.size==2){
                                    if(cents[1].length<=1)
                                        priceString += "$id"
                                } else{
                                    priceString += "$id"

                                }
                            }
                        }

                    }
                }
                // Strips a leading zero so "0" then "7" gives "7" rather than "07", while "0.5"
                // keeps its zero.
                if (priceString.length > 1 && (priceString.take(1)  == "0") && (priceString.take(2) != "0.")) {
                    priceString = priceString.drop(1)
                }
                print(priceString)
                val pieces = priceString.split(".")
                requireView().findViewById<ScaleTextView>(R.id.br_value).animateText(String.format("%,d", pieces[0].toInt()))
                val cents = requireView().findViewById<ScaleTextView>(R.id.centspos)
                if (pieces.size > 1){
                    when {
                        else -> {
                            cents.visibility=View.VISIBLE
                            when (pieces[1].length) {
                                0 -> cents.animateText(".")
                                1 -> cents.animateText(".${pieces[1]}0")
                                else -> cents.animateText(".${pieces[1]}")
                            }
                        }
                    }
                }
                else{
                    cents.animateText("")
                    cents.visibility=View.GONE
                }
            }
        }
    }

    /**
     * Rejects a zero amount with a shake, caps it at the MedaPay maximum with a dialog, and
     * otherwise sends or shares it; any exception ends in a restart dialog.
     */
    private fun initializePayment(isPayment: Boolean,isQr: Boolean = false) {
        try {
            // The whole part is taken from priceString rather than the displayed text, because
            // the grouping added by "%,d" (12345 shows as "12,345") depends on the locale.
            val tobepaid= priceString.split(".")[0]
            val cents=requireView().findViewById<ScaleTextView>(R.id.centspos)
            // The cents come from the shown text, so whole part "12" with ".50" gives "12.50",
            // hidden cents give "12.00", and a lone "." gives "12.", which parses as 12.0.
            var amount=if(cents.visibility==View.VISIBLE)"$tobepaid${cents.text}" else "${tobepaid}.00"
            val amountToSend = amount.toDouble()
            // An amount of zero only shakes the price view; nothing is navigated or shared.
            if (amount.toDouble() <= 0.0) {
                val shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation)
                requireView().findViewById<LinearLayout>(R.id.priceView).startAnimation(shake)
                return
            }
            // This compares against the full Double maximum; amount is then replaced by the
            // formatted maximum to fill the {amount} placeholder in the message.
            if (amountToSend > MedaPay.options().getMedaPayMaxPaymentAmount()) {
                amount = formatDecimal(MedaPay.options().getMedaPayMaxPaymentAmount())
                val mDialog = MaterialDialog(requireContext())
                mDialog
                    .message(
                        text = getString(
                            R.string.payTransferMaxPayAmountMessage
                        ).replace("{amount}", "$amount ")
                    )
                    .positiveButton(R.string.dialogOk)
                mDialog.show()
            } else {
                if (isPayment) {
                    // The amount travels as Double.toString, so 12.50 arrives as "12.5".
                    val data = bundleOf("isPayment" to isPayment, "amount" to amountToSend.toString(), "isQr" to isQr)
                    Navigation.findNavController(requireActivity(), R.id.birrNavHost)
                        .navigate(R.id.action_home_to_pay_user_selector_nav, data)
                } else {
                    val mimeType = "text/plain"


                    var body =  """Click the link below to share $amountToSend Birr to ${mViewModel.userInfo.firstName} ${mViewModel.userInfo.familyName}
                        https://
                    """.trimMargin()

                    // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app
                    // that can share text.
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type=mimeType
                        putExtra(Intent.EXTRA_SUBJECT, "Share $amountToSend Birr through Meda")
                        putExtra(Intent.EXTRA_TEXT, body)
                    }
                    startActivity(Intent.createChooser(sendIntent,"Share $amountToSend Birr through Meda"))
                }
            }
        } catch (exception: Exception) {
            val mDialog = MaterialDialog(requireContext())
            mDialog
                .message(text = "A problem occurred, please restart the app again.")
                .positiveButton(R.string.dialogOk)
            mDialog.show()
        }
    }

    private fun onAppActionStateChanged(appActionViewState: AppActionViewState) {
        val strTitle = appActionViewState.appActionInfo?.title
        if (strTitle?.isNotEmpty() == true){
            try {
                // Parses the title as JSON and checks for a key for the current language; a title
                // that fails to parse lands in the catch below.
                JSONObject(strTitle!!).has(LocaleHelper.getLanguage())
            } catch (exception: Exception){
                // a title that is not valid JSON is ignored
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    private fun updateMenu() {
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared first so chat_menu replaces, rather than adds to, whatever was
        // already inflated.
        menu.clear()
        inflater.inflate(R.menu.chat_menu, menu)
        // The lookup is posted to the main looper so it runs after this callback returns and the
        // inflated menu has been shown.
        Handler().post {
            notificationMenu = requireActivity().findViewById<View>(R.id.menuNotification)
            updateMenu()
        }
    }

    /**
     * Most items navigate on appNavHostFragment, but contact uses mainNavHost; true is returned
     * for every item, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuNotification -> {
                Navigation.findNavController(requireActivity(), R.id.appNavHostFragment).navigate(R.id.action_main_to_notification_message)
            }
            R.id.menuPayment -> {
                Navigation.findNavController(requireActivity(), R.id.appNavHostFragment).navigate(R.id.action_main_nav_to_home)
            }
            R.id.menuFaq -> {
                Navigation.findNavController(requireActivity(), R.id.appNavHostFragment).navigate(R.id.action_main_to_faq)
            }
            R.id.menuQrCode -> {
                Navigation.findNavController(requireActivity(), R.id.appNavHostFragment).navigate(R.id.action_main_nav_to_qr_scanner_nav)
            }
            R.id.menuContact -> {
                Navigation.findNavController(requireActivity(), R.id.mainNavHost).navigate(R.id.contact)
            }

        }
        return true
    }


    override fun onResume() {
        super.onResume()
        setTitle(R.string.homeFragmentTitle)
        val context = BirrFragment::class.java.simpleName
        setCurrentScreen(context)
        // Redraws the kept amount when the screen comes back; runCatching stops a failed parse or
        // view lookup from throwing out of onResume.
        runCatching {
            val pieces = priceString.split(".")
            requireView().findViewById<ScaleTextView>(R.id.br_value).animateText(String.format("%,d", pieces[0].toInt()))
            val cents = requireView().findViewById<ScaleTextView>(R.id.centspos)
            if (pieces.size > 1)   {
                cents.visibility=View.VISIBLE
                when (pieces[1].length) {
                    0 -> cents.animateText(".")
                    1 -> cents.animateText(".${pieces[1]}0")
                    else -> cents.animateText(".${pieces[1]}")
                }
            } else{
                cents.animateText("")
                cents.visibility=View.GONE
            }
        }


    }

    companion object {
        fun instance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
        // The soft keyboard stays hidden because all input comes from the pad buttons.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
