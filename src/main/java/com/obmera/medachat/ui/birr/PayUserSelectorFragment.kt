/*
 * Lets the user choose who receives a payment (a typed phone number, a phone-book contact, a QR
 * scan, or arguments passed in) and hands that payee, with the amount, to MedaPayGate. bind()
 * reads the fragment arguments into birr, payType, to and extra, shows the amount, wires the
 * scanner, send and search listeners, fills the contact list, and may start a payment at once from
 * extra JSON or from payType and to. getPhoneNumber turns free text into a digits-only
 * international number, or 0 when it cannot. Each initializePayment method does nothing unless
 * isPayment is true; the phone, user and merchant ones show a toast instead.
 */
package com.obmera.medachat.ui.birr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medachat.selfrecycler.SelfegnaDSL
import com.obmera.medachat.selfrecycler.initDsl
import com.obmera.medachat.showcase.ShowcaseHelper
import com.obmera.medachat.showcase.ShowcaseQueueItem
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.qr.QrViewModel
import com.obmera.medachat.ui.qr.qrKodeinModule
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.Log
import com.obmera.medachat.utils.avatarText
import com.obmera.medachat.utils.formatDecimal
import com.obmera.medachat.utils.setColor
import com.obmera.medachat.utils.view.ViewUtils
import com.obmera.medachat.view.TextDrawable
import com.obmera.medapay.ui.MedaPayGate
import com.obmera.medaqr.QrExpectation
import com.obmera.medaqr.custom.result.CustomParsedResultType
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.zxing.client.result.ParsedResultType
import me.toptas.fancyshowcase.FocusShape
import org.json.JSONObject
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 */
class PayUserSelectorFragment : BaseFragment() {
    /**
     * Built lazily on top of the parent container, with the pay, auth and qr modules added so the
     * view models below and PayViewModel can be resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(payKodeinModule)
        import(authKodeinModule)
        import(qrKodeinModule)
    }
    override val layoutId: Int = R.layout.fragment_pay_user_selector
    val authViewModel: AuthViewModel by instance()
    val qrViewModel: QrViewModel by instance()
    /**
     * Held on the fragment instance, not the view, so a rebuilt view does not open the QR scanner
     * on its own a second time.
     */
    var alreadyViewed = false
    private var isPayment = true

    /**
     * Stays 0.0 when the amount argument is missing or is not a number; every payment built here
     * sends this value.
     */
    private var birr: Double = 0.0
    private var payType: String = ""
    private var to: String = ""
    private var extra = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Title and back navigation are set again on every resume.
        requireView().findViewById<Toolbar>(R.id.toolbar2)
            .setTitle(R.string.payUserSelectorFragmentTitle)
        requireView().findViewById<Toolbar>(R.id.toolbar2)
            .setNavigationOnClickListener {  requireActivity().onBackPressed() }
        setHomeAsUp()

        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind()
    }

    private fun bind() {
        val payer = authViewModel.getUserInfo().compatId
        val payViewModel: PayViewModel by instance(arg = payer)

        // An arguments bundle without the key gives true, but no bundle at all gives false, so a
        // fragment opened without arguments is in request mode.
        isPayment = arguments?.getBoolean("isPayment", true) ?: false
        val isQr = arguments?.getBoolean("isQr", true) ?: false

        val amount = arguments?.getString("amount", "") ?: ""
        // A parse failure is swallowed and leaves birr at 0.0; for example " 12.5 " becomes 12.5,
        // while "abc" leaves 0.0.
        try {
            birr = amount.trim().toDouble()
        } catch (ignored: Exception) {
        }
        payType = arguments?.getString("payType", "") ?: ""
        to = arguments?.getString("to", "") ?: ""
        extra = arguments?.getString("extra", "") ?: ""

        if (isPayment)
            requireView().findViewById<TextView>(R.id.paymentType)
                .setText(R.string.payUserSelectorTransferTitle)
        else
            requireView().findViewById<TextView>(R.id.paymentType)
                .setText(R.string.payUserSelectorRequestTitle)

        // Whole amounts such as 25.0 (toInt gives 25, and 25 equals 25.0) go into the birr view in
        // full and leave the cent view alone. Other amounts such as 12.5 have their formatted text
        // split at the first ".": the birr view gets the part before it, and the cent view gets
        // the dot and what follows.
        if (birr.toInt().toDouble() == birr) {
            requireView().findViewById<TextView>(R.id.paymentBirrValue).text =
                formatDecimal(birr, 2)
        } else {
            val birrStr = formatDecimal(birr, 2)
            requireView().findViewById<TextView>(R.id.paymentBirrValue).text =
                birrStr.substring(0, birrStr.indexOf("."))
            requireView().findViewById<TextView>(R.id.paymentCentValue).text =
                birrStr.substring(birrStr.indexOf("."))
        }

        // Registers the result observer before navigating, so the scanner's result is picked up
        // when it is posted to qrViewModel.qrResult. Payment mode accepts purchase, phone and user
        // codes; request mode accepts only user codes.
        val startQr = {
            val bundle = if (isPayment) {
                bundleOf(
                    "qrForResult" to true,
                    "qrExpectation" to arrayListOf(
                        QrExpectation.PURCHASE.id,
                        QrExpectation.TEL.id,
                        QrExpectation.MEDA_USER.id
                    ),
                    "qrExpectationNotFoundMessage" to getString(R.string.payUserSelectorQrExpectationPaymentReceiverMessage)
                )
            } else {
                bundleOf(
                    "qrForResult" to true,
                    "qrExpectation" to arrayListOf(QrExpectation.MEDA_USER.id),
                    "qrExpectationNotFoundMessage" to getString(R.string.payUserSelectorQrExpectationMedaUserMessage)
                )
            }

            qrViewModel.qrResult.observe(this, Observer {
                // Null results are skipped. resetQrResult runs after every non-null result,
                // whatever its type.
                if (it != null) {
                    val type = it.getString("qrResultType") ?: ""
                    if (type == CustomParsedResultType.MEDA_USER.name) {
                        // A user code starts a payment to that user id.
                        initializePaymentForMedaUser(payer, it.getInt("userId"))
                    } else if (type == CustomParsedResultType.PURCHASE.name) {
                        // A purchase code is only logged; no payment starts.
                        Log.d("Purchase ID:", it.getString("MerchantId"))
                    } else if (type == ParsedResultType.TEL.name) {
                        // A phone code starts a payment only when its tel_et flag is true;
                        // otherwise it shows the invalid-number toast.
                        val isAddressBook = it.getBoolean("tel_et")
                        if (isAddressBook) {
                            val phone = it.getString("tel")!!
                            initializePaymentForPhone(payer, phone.toLong())
                        } else {
                            Toast.makeText(MedaApplication.INSTANCE,
                                getString(R.string.payUserSelectorInvalidPhoneNumber),
                                Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // Any other result type shows the receiver-expectation message.
                        Toast.makeText(MedaApplication.INSTANCE,
                            getString(R.string.payUserSelectorQrExpectationPaymentReceiverMessage),
                            Toast.LENGTH_LONG).show()
                    }
                    qrViewModel.resetQrResult()
                }
            })
            Navigation.findNavController(requireActivity(), R.id.appNavHostFragment)
                .navigate(R.id.action_pay_user_selector_to_qr_scanner, bundle)
        }

        requireView().findViewById<ImageView>(R.id.qrScanner).setOnClickListener {
            startQr()
        }
        // Opens the scanner automatically when isQr is set, at most once per fragment instance.
        if (isQr && !alreadyViewed) {
            startQr()
            alreadyViewed = true
        }

        // The send button pays whatever number getPhoneNumber reads from the search field.
        requireView().findViewById<ImageView>(R.id.send).setOnClickListener {
            initializePaymentForPhone(payer,
                getPhoneNumber(requireView().findViewById<AppCompatEditText>(R.id.searchField).text.toString()))
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchField).addTextChangedListener(object :
            TextWatcher {
            // The scanner icon shows only while the field is empty. The list is filtered on each
            // change, and the send icon shows only when the text parses to a phone number other
            // than 0.
            override fun afterTextChanged(s: Editable) {
                val q = s.toString()
                if (q.isEmpty()) {
                    ViewUtils.zoomInView(view?.findViewById<View>(R.id.qrScanner))
                } else {
                    ViewUtils.zoomOutView(view?.findViewById<View>(R.id.qrScanner), true)
                }
                filter(q)
                if (getPhoneNumber(q) == 0L) {
                    ViewUtils.zoomOutView(view?.findViewById<View>(R.id.send), true)
                } else {
                    ViewUtils.zoomInView(view?.findViewById<View>(R.id.send))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Starts with the full phone book.
        initList("")

        // A valid JSON payment request in "extra" takes precedence over payType/to
        var isPaymentInitiated = false
        // JSONObject(extra) is used only to check that extra is valid JSON. If it throws, or if
        // initializePayment throws, isPaymentInitiated stays false and payType and to are tried
        // next.
        if (extra.isNotEmpty()) {
            try {
                JSONObject(extra)
                initializePayment(payer, extra)
                isPaymentInitiated = true
            } catch (ignored: Exception) {
            }
        }

        if (!isPaymentInitiated) {
            if (payType.isNotEmpty() && to.isNotEmpty()) {
                // Unknown payType values are ignored. A medaUser target that is not an integer is
                // dropped without any message.
                when (payType) {
                    "phoneNumber" -> {
                        initializePaymentForPhone(payer, getPhoneNumber(to))
                    }
                    "medaUser" -> {
                        try {
                            initializePaymentForMedaUser(payer, to.toInt())
                        } catch (ignored: Exception) {
                        }
                    }
                    "merchant" -> {
                        initializePaymentForMerchant(payer, to)
                    }
                }
            }
        }

        // The showcase runs once, keyed by this class's simple name, and is marked as shown right
        // after it starts.
        if (ShowcaseHelper.checkIfShownBefore(PayUserSelectorFragment::class.java.simpleName)) return
        val showcaseHelper = ShowcaseHelper()
        val showcaseQueueItems = listOf(
                ShowcaseQueueItem(
                        4,
                        requireView().findViewById<View>(R.id.inputHolder),
                        FocusShape.ROUNDED_RECTANGLE
                ),
                ShowcaseQueueItem(5, requireView().findViewById<ImageView>(R.id.qrScanner))
        )
        showcaseHelper.startShowcaseQueue(this, showcaseQueueItems)
        ShowcaseHelper.setAsShownBefore(PayUserSelectorFragment::class.java.simpleName)
    }

    /**
     * Strips leading and trailing characters up to and including space, then rebuilds the list for
     * that query.
     */
    private fun filter(query: String) {
        val payViewModel: PayViewModel by instance(arg = authViewModel.getUserInfo().medaId)
        initList(query.trim { it <= ' ' })
    }

    /**
     * Returns the number as digits with the country code, for example 251911234567, or 0 when the
     * text does not match the pattern, has 9 to 13 digits outside that range after cleanup, or
     * cannot be parsed. All non-digits are removed and leading zeros dropped, keeping at least one
     * digit. "0911 234 567" becomes "911234567", then "+251911234567"; "251911234567" becomes
     * "+251911234567". The result is the digits of the INTERNATIONAL form from libphonenumber.
     */
    fun getPhoneNumber(text: String): Long {
        if (text.matches(Regex("^([+]?[\\s0-9]+)?(\\d{3}|[(]?[0-9]+[)])?([-]?[\\s]?[0-9])+\$"))) {
            val localNumber = text.replace(Regex("[^0-9]"), "")
                    .replaceFirst(Regex("^0+(?!$)"), "").trim { it <= ' ' }
            try {
                localNumber.toLong()
            } catch (ignored: NumberFormatException) {
                return 0
            }
            // Counted after stripping, so "0911234567" is checked as 9 digits.
            if (localNumber.length < 9 || localNumber.length > 13) {
                return 0
            } else {
                var countryCodeAppendedNumbers = localNumber
                if (!localNumber.startsWith("+251")) {
                    countryCodeAppendedNumbers = if (localNumber.startsWith("251")) {
                        "+$localNumber"
                    } else {
                        "+251$localNumber"
                    }
                }

                try {
                    val phoneNumber = PhoneNumberUtil.getInstance().parse(countryCodeAppendedNumbers, null)

                    return PhoneNumberUtil.getInstance()
                            .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                            .replace(Regex("[^0-9]"), "").toLong()
                } catch (ignored: Exception) {
                }
            }
        }
        return 0
    }

    /**
     * An empty or blank query shows payViewModel.phoneBookContacts, and any other query uses
     * getPhoneBookContacts(query). The adapter is rebuilt on each call.
     */
    private fun initList(query: String) {
        val payer = authViewModel.getUserInfo().compatId
        val payViewModel: PayViewModel by instance(arg = payer)
        val items = if (query.trim().isEmpty()) {
            payViewModel.phoneBookContacts
        } else {
            payViewModel.getPhoneBookContacts(query)
        }
        val paymentReceivers = requireView().findViewById<RecyclerView>(R.id.paymentReceivers)
        paymentReceivers.initDsl(0, items) {
            val dsl = SelfegnaDSL<PhoneBookContact>()
            dsl.res(R.layout.item_payment_receiver)
            dsl.onBind {
                containerView.findViewById<TextView>(R.id.paymentReceiverName).text = item.name
                // Highlights the query inside the name in the primary colour, only when the name
                // contains it, ignoring case.
                if (query.isNotEmpty()) {
                    if (item.name.contains(query, ignoreCase = true)) {
                        setColor(containerView.findViewById<TextView>(R.id.paymentReceiverName), item.name, query,
                            context!!.resources.getColor(R.color.primary))
                    }
                }
                // The avatar colour comes from the name, so a given name gets the same colour on
                // every bind.
                containerView.findViewById<ImageView>(R.id.paymentReceiverAvatar).setImageDrawable(
                        TextDrawable.builder().buildRound(item.name.avatarText(),
                                ColorGenerator.MATERIAL.getColor(item.name)))
                containerView.findViewById<TextView>(R.id.paymentReceiverDescription).text = item.phoneNumber
                containerView.setOnClickListener {
                    // A contact number that getPhoneNumber rejects becomes null, so
                    // initializePaymentForPhone shows the invalid-number toast instead of paying.
                    val phoneNumber = getPhoneNumber(item.phoneNumber).takeIf { it != 0L }
                    initializePaymentForPhone(payer, phoneNumber)
                }
            }
            // The PhoneBookContact class hash code is the key this row type is registered under.
            dsl.prepare(PhoneBookContact::class.hashCode(), adapter)
        }
    }

    /**
     * Builds the gate request straight from the JSON text. In request mode it does nothing and
     * shows no message.
     */
    private fun initializePayment(payer: Int, payment: String) {
        if (isPayment) {
            val transactionID = "${payer}_${System.currentTimeMillis()}"
            val pay = MedaPayGate.Builder()
                    .buildFromJson(payment)
            MedaPayGate(pay).init(this, true)
        }
    }

    /**
     * A null payee shows the invalid-user toast. Request mode shows the not-available toast. The
     * transaction id joins payer, payee and the current milliseconds with underscores, e.g. 7_42_
     * followed by the millis.
     */
    private fun initializePaymentForMedaUser(payer: Int, payee: Int?) {
        if (isPayment) {
            if (payee != null) {
                val transactionID = "${payer}_${payee}_${System.currentTimeMillis()}"
                val pay = MedaPayGate.Builder()
                        .forMedaUser(payer, payee, birr)
                        .setTransactionID(transactionID)
                        .setLang(LocaleHelper.getLanguage())
                        .setSource("pay_fragment")
                        .build()
                MedaPayGate(pay).init(this, true)
            } else {
                Toast.makeText(MedaApplication.INSTANCE,
                    getString(R.string.payUserSelectorInvalidUser), Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(MedaApplication.INSTANCE,
                getString(R.string.payUserSelectorRequestUserNotAvailable),
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Works like initializePaymentForMedaUser, but the payee is a merchant id string and the
     * request is built with forMerchant.
     */
    private fun initializePaymentForMerchant(payer: Int, payee: String?) {
        if (isPayment) {
            if (payee != null) {
                val transactionID = "${payer}_${payee}_${System.currentTimeMillis()}"
                val pay = MedaPayGate.Builder()
                        .forMerchant(payer, payee, birr)
                        .setTransactionID(transactionID)
                        .setLang(LocaleHelper.getLanguage())
                        .setSource("pay_fragment")
                        .build()
                MedaPayGate(pay).init(this, true)
            } else {
                Toast.makeText(MedaApplication.INSTANCE,
                    getString(R.string.payUserSelectorInvalidUser),
                    Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(MedaApplication.INSTANCE,
                getString(R.string.payUserSelectorRequestUserNotAvailable),
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Public. It builds a forNonMedaUser request for the given phone number. A null number shows
     * the invalid-number toast, and request mode shows a toast saying phone numbers are not
     * allowed.
     */
    fun initializePaymentForPhone(userId: Int, phoneNumber: Long?) {
        if (isPayment) {
            if (phoneNumber != null) {
                val transactionID = "${userId}_${phoneNumber}_${System.currentTimeMillis()}"
                val pay = MedaPayGate.Builder()
                        .forNonMedaUser(userId, phoneNumber, birr)
                        .setTransactionID(transactionID)
                        .setLang(LocaleHelper.getLanguage())
                        .setSource("pay_fragment")
                        .build()
                MedaPayGate(pay).init(this, true)
            } else {
                Toast.makeText(MedaApplication.INSTANCE,
                    getString(R.string.payUserSelectorInvalidPhoneNumber), Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(MedaApplication.INSTANCE,
                getString(R.string.payUserSelectorRequestPhoneNumberNotAllowed),
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Only request code 360 with result code 360 is handled, and only a "SUCCESS" result shows a
            // message. Every other outcome shows nothing.
            if (requestCode == 360 && resultCode == 360) {
                if (data != null) {
                    if (data.getStringExtra("result") == "SUCCESS") {
                        Toast.makeText(MedaApplication.INSTANCE,
                            getString(R.string.birr_message_status_success), Toast.LENGTH_LONG).show()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the result is logged and otherwise ignored.
            Timber.e("Unable to get MedaPay result")
        }
    }
}
