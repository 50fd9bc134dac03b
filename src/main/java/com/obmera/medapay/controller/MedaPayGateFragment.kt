/*
 * Shows a payment web page inside a dialog and passes the page's outcome on to an optional
 * PaymentStatusListener. A caller fills a Builder, calls build to get a Pay, hands it to a
 * constructor and shows the fragment. setupDialog then turns the Pay's non-null string fields into
 * query parameters on a gateway URL and loads that URL into a WebViewSuite. It also registers a
 * JavaScript object named "MedaPay", whose callbacks log an event, sometimes close the dialog and
 * then notify the listener. A fragment recreated without a Pay closes itself in onCreate before
 * any URL is built.
 */
package com.obmera.medapay.controller

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import com.obmera.medapay.MedaPay
import com.obmera.medapay.R
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.entity.PaymentStatusListener
import com.obmera.medapay.ui.WebViewSuite
import com.obmera.medapay.utils.PayEventLogger
import io.mikael.urlbuilder.UrlBuilder
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.jvm.JvmField

@Deprecated("New dialog introduced. Use MedaPayGate") @Keep class MedaPayGateFragment : DialogFragment {

    /**
     * Read with !! by addParams and generateUrl. That is only reached when a dialog is built, and
     * onCreate prevents a dialog when this is null.
     */
    private var pay: Pay? = null
    /**
     * Every callback checks this for null, so without a listener, page events are only logged and
     * shown.
     */
    internal var paymentStatusListener: PaymentStatusListener? = null


    @Keep
    class Pay {
        @JvmField
        var amount: String? = null
        @JvmField
        var callbackURL: String? = null
        @JvmField
        var metadata: String? = null
        @JvmField
        var metaData: String? = null
        @JvmField
        var senderUUID: String? = null
        @JvmField
        var recieverUUID: String? = null
        @JvmField
        var medaUUID: String? = null
        @JvmField
        var merchantID: String? = null
        @JvmField
        var recieverPhoneNumber: String? = null
        @JvmField
        var paymentLabel: String? = null
        /**
         * Set to 0, 1 or 2 by the Builder's for* methods. Because it is an Int, addParams skips
         * it; it only chooses the endpoint path in generateUrl.
         */
        @JvmField
        var paymentType: Int? = null
        @JvmField
        var paymentAction: String? = null
        @JvmField
        var transactionID: String? = null
        /**
         * Sent as AdditionalInfo1, AdditionalInfo2 and so on, not under its field name.
         */
        @JvmField
        var additionalInfo: Array<String>? = null
        @JvmField
        var sourceTitle: String? = null
        /**
         * Neither a String nor the additionalInfo array, so addParams never puts it into the URL.
         */
        @JvmField
        var sourceDescription: Map<String, Any>? = null
        @JvmField
        var lang: String? = null
    }

    /**
     * Values stay in mutable fields until build copies them into a new Pay. If several for*
     * methods are called, the last one decides paymentType, and build copies only the ids that fit
     * that type.
     */
    @Keep
    class Builder {
        private var amount: String? = null
        private var callbackURL: String? = null
        private var senderUUID: String? = null
        private var recieverUUID: String? = null
        private var recieverPhoneNumber: String? = null
        private var paymentLabel: String? = null
        private var metadata: String? = null
        private var metaData: String? = null
        private var paymentType: Int? = null
        private var paymentAction: String? = null
        private var medaUUID: String? = null
        private var merchantID: String? = null
        private var transactionID: String? = null
        private var additionalInfo: Array<String>? = null
        private var sourceTitle: String? = null
        private var sourceDescription: Map<String, Any>? = null
        private var lang: String? = null


        /**
         * A whole value keeps digit grouping and drops decimals, so 1234.0 becomes "1,234".
         * Otherwise it is padded or rounded to decimalPoints places, so 1234.5 with 2 becomes
         * "1,234.50". String.format uses the device's default locale, so the separators depend on
         * it. toInt truncates and saturates at the Int bounds, so a whole value beyond the Int
         * range takes the decimal branch.
         */
        private fun formatDecimal(value: Double, decimalPoints: Int): String {
            var amount: Int = value.toInt();
            return if (amount.toDouble() == value) {
                String.format("%,d", amount)
            } else {
                if (decimalPoints <= 0) {
                    value.toString()
                } else {
                    String.format("%,." + decimalPoints + "f", value)
                }
            }
        }


        /**
         * A whole amount is returned without grouping: 1500.0 becomes "1500". Only a fractional
         * amount goes through formatDecimal with two places: 1500.5 becomes "1,500.50", so
         * grouping separators appear only in that case.
         */
        private fun getCustomizedBirrAmount(amount: Double): String {
            val mAmount = amount.toInt()
            return if (mAmount.toDouble() == amount) {
                mAmount.toString()
            } else {
                formatDecimal(amount, 2)
            }
        }


        /**
         * Type 2 copies medaUUID and merchantID, type 1 copies senderUUID and recieverPhoneNumber,
         * and any other value, null included, copies senderUUID and recieverUUID. Ids that are not
         * copied stay null in the Pay and are left out of the URL. All other fields are copied
         * whatever the type.
         */
        public fun build(): Pay {
            val pay = Pay()
            pay.paymentType = this.paymentType
            if (this.paymentType == null || this.paymentType != 2) {
                if (this.paymentType == null || this.paymentType != 1) {
                    if (this.paymentType == null || this.paymentType != 0) {
                        pay.senderUUID = this.senderUUID
                        pay.recieverUUID = this.recieverUUID
                    } else {
                        pay.senderUUID = this.senderUUID
                        pay.recieverUUID = this.recieverUUID
                    }
                } else {
                    pay.senderUUID = this.senderUUID
                    pay.recieverPhoneNumber = this.recieverPhoneNumber
                }
            } else {
                pay.medaUUID = this.medaUUID
                pay.merchantID = this.merchantID
            }
            pay.amount = this.amount
            pay.callbackURL = this.callbackURL
            pay.metadata = this.metadata
            pay.metaData = this.metaData
            pay.paymentLabel = this.paymentLabel
            pay.lang = this.lang
            pay.paymentAction = this.paymentAction
            pay.transactionID = this.transactionID
            pay.additionalInfo = this.additionalInfo
            pay.sourceTitle = this.sourceTitle
            pay.sourceDescription = this.sourceDescription
            return pay
        }

        /**
         * Stores the second argument in metadata (lower-case d). setMetaData fills the separate
         * metaData field, and each becomes its own query parameter.
         */
        public fun callbackTo(callbackURL: String, metaData: String): Builder {
            this.callbackURL = callbackURL
            this.metadata = metaData
            return this
        }

        /**
         * Sets type 0 and turns both ids into decimal strings.
         */
        public fun forMedaUser(senderUUID: Int, recieverUUID: Int, amount: Double): Builder {
            this.paymentType = 0
            this.senderUUID = senderUUID.toString()
            this.recieverUUID = recieverUUID.toString()
            this.amount = this.getCustomizedBirrAmount(amount)
            return this
        }

        public fun forMerchant(senderUUID: Int, merchantID: String, amount: Double): Builder {
            // Passes "01" as the payment action. Despite its name, the first argument ends up in
            // medaUUID.
            return this.forMerchant(senderUUID, merchantID, amount, "01")

        }

        /**
         * Type 2 makes generateUrl choose the merchant-pay path, and build then copies medaUUID
         * and merchantID instead of the sender and receiver ids.
         */
        public fun forMerchant(medaUUID: Int, merchantID: String, amount: Double, paymentAction: String): Builder {
            this.paymentType = 2
            this.medaUUID = medaUUID.toString()
            this.merchantID = merchantID
            this.amount = this.getCustomizedBirrAmount(amount)
            this.paymentAction = paymentAction
            return this
        }

        /**
         * Sets type 1. The number is prefixed with a plus sign, so 123 becomes "+123"; a Long
         * cannot keep leading zeros.
         */
        public fun forNonMedaUser(senderUUID: Long, recieverPhoneNumber: Long, amount: Double): Builder {
            this.paymentType = 1
            this.senderUUID = senderUUID.toString()
            this.recieverPhoneNumber = "+$recieverPhoneNumber"
            this.amount = this.getCustomizedBirrAmount(amount)
            return this
        }

        public fun setAdditionalInfo(vararg additionalInfo: String): Builder {
            // Copies the arguments into a new array. A later call replaces the earlier values
            // rather than adding to them, and a call with no arguments adds no parameters.
            this.additionalInfo = arrayOf(*additionalInfo)
            return this
        }

        public fun setLang(lang: String): Builder {
            this.lang = lang
            return this
        }

        public fun setMetaData(metaData: String): Builder {
            this.metaData = metaData
            return this
        }

        public fun setTransactionID(transactionID: String): Builder {
            this.transactionID = transactionID
            return this
        }

        /**
         * With no map given, an empty one is stored. Only sourceTitle can reach the URL.
         */
        public fun setSource(sourceTitle: String, sourceDescription: Map<String, Any> = mapOf<String, Any>()): Builder {
            this.sourceTitle = sourceTitle
            this.sourceDescription = sourceDescription
            return this
        }

        public fun withPaymentLabel(paymentLabel: String): Builder {
            this.paymentLabel = paymentLabel

            return this
        }


    }

    constructor(pay: Pay, paymentStatusListener: PaymentStatusListener) {
        this.pay = pay
        this.paymentStatusListener = paymentStatusListener
    }

    /**
     * Without a listener, events are still logged, and dialog closing still follows the page's
     * calls.
     */
    constructor(pay: Pay) {
        this.pay = pay
    }

    /**
     * Used by the system to recreate the dialog after a rotation or a restore. It then has no Pay
     * and no listener, so it closes.
     */
    constructor()

    /**
     * The no-argument constructor leaves pay null. Setting showsDialog to false stops the fragment
     * from building a dialog, so setupDialog never dereferences a null Pay, and dismiss removes
     * the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (pay == null) {
            showsDialog = false
            dismiss()
        }
    }

    /**
     * Walks Pay's declared fields. Non-null Strings are added under the field name, and
     * additionalInfo is expanded from 1: ["a","b"] gives AdditionalInfo1=a and AdditionalInfo2=b.
     * Ints, maps and null fields are skipped. Parameter order follows declaredFields, whose order
     * the JVM does not guarantee.
     */
    private fun addParams(urlBuilder: UrlBuilder): UrlBuilder {
        val fields = this.pay!!::class.java.declaredFields
        var builder = urlBuilder
        for (f in fields) {
            val name = f.name
            try {
                if (f.get(this.pay) != null) {
                    if (f.get(this.pay) is String) {
                        builder = builder.addParameter(name, f.get(this.pay) as String)
                    }
                    if (f.get(this.pay) is Array<*> && name == "additionalInfo") {

                        for (i in (f.get(this.pay) as Array<String>).indices) {
                            builder = builder.addParameter(
                                "AdditionalInfo" + (i + 1),
                                (f.get(this.pay) as Array<String>)[i]
                            )
                        }
                    }
                }
            } catch (ignored: IllegalAccessException) {
                // An unreadable field is printed and skipped, and the loop goes on with the next
                // field.
                ignored.printStackTrace()
            }
        }

        return builder
    }

    private fun generateUrl(): String {
        // Type 2 uses /pay/merchant-pay; every other value, null included, uses /accounts/pay. The
        // path is appended directly to the configured medaPayEndpoint.
        var builder = if (this.pay!!.paymentType == null || this.pay!!.paymentType != 2)
            UrlBuilder.fromString(MedaPay.options().medaPayEndpoint + "/accounts/pay")
        else
            UrlBuilder.fromString(MedaPay.options().medaPayEndpoint + "/pay/merchant-pay")
        return addParams(builder).toString()
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {

        // Applies the library's own theme instead of the style argument.
        super.setupDialog(dialog, R.style.MedaPayGatewayTheme)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.drawable.medapay_dialog)

        getDialog()?.setCanceledOnTouchOutside(false)

        // Create the dialog content view.
        val view = View.inflate(this.context, R.layout.pay_fragment, null)
        // The layout must contain a WebViewSuite with id paymentGateway; otherwise !! throws while
        // the dialog is being set up.
        val payWebView = view.findViewById<WebViewSuite>(R.id.paymentGateway)!!

        payWebView.startLoading(generateUrl())

        payWebView.customizeClient(object : WebViewSuite.WebViewSuiteCallback() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Runs on every finished page, so each navigation inside the gateway logs a begin
                // event again.
                PayEventLogger.logBegin(context, this@MedaPayGateFragment.pay)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // getErrorHTML returns an empty string if the asset cannot be read, so the page
                // can end up blank. The dialog is then dismissed and the listener is told that the
                // gateway failed to open.
                view.loadData(getErrorHTML(), "text/html; charset=UTF-8", null);
                Toast.makeText(context, R.string.medapay_connection_error, Toast.LENGTH_LONG).show()
                dismiss()
                if (paymentStatusListener != null) {
                    paymentStatusListener!!.onGatewayOpenError()
                }
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                // The URL is rebuilt on each request so its host can be compared
                // case-insensitively. The configured credentials go only to the gateway's own
                // host; a challenge from any other host is cancelled.
                val gatewayHost = Uri.parse(generateUrl()).host
                if (gatewayHost != null && gatewayHost.equals(host, ignoreCase = true)) {
                    handler.proceed(MedaPay.options().medaPayGatewayUsername, MedaPay.options().medaPayGatewayPassword)
                } else {
                    handler.cancel()
                }
            }
        })

        payWebView.interfereWebViewSetup(object : WebViewSuite.WebViewSetupInterference() {
            override fun interfereWebViewSetup(webView: WebView) {
                // The page reaches this object as "MedaPay". Methods annotated with
                // @JavascriptInterface are called on a WebView thread, not the UI thread, and the
                // listener callbacks run on that same thread.
                webView.addJavascriptInterface(object : MedaPayWebInterface {
                    @JavascriptInterface
                    override fun initCall(number: String) {

                    }

                    @JavascriptInterface
                    override fun onSuccess(paymentResponse: String) {
                        // Does not close the dialog; it stays open until the page calls
                        // closeWindow.
                        PayEventLogger.logSuccess(context, this@MedaPayGateFragment.pay)
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onSuccess(paymentResponse)
                        }
                    }

                    @JavascriptInterface
                    override fun onError(error: String) {
                        PayEventLogger.logFail(context, pay, error)
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onError(error)
                        }
                    }

                    @JavascriptInterface
                    override fun pinError() {

                        // Logs a fixed reason, then runs the local onMaxPinError hook before
                        // notifying the listener. The dialog stays open.
                        PayEventLogger.logFail(context, this@MedaPayGateFragment.pay, "pin_error_max_out")
                        this@MedaPayGateFragment.onMaxPinError()

                        if (paymentStatusListener != null) {

                            this@MedaPayGateFragment.paymentStatusListener!!.onPinError()
                        }
                    }

                    @JavascriptInterface
                    override fun genericError(errorCode: String, message: String) {

                        // The page's message is both logged and shown to the user as-is, and the
                        // dialog stays open.
                        PayEventLogger.logFail(context, this@MedaPayGateFragment.pay, message)
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onGenericError(errorCode, message)
                        }
                    }

                    @JavascriptInterface
                    override fun closeWindow() {
                        // Dismisses before notifying, so the listener runs after dismissal has
                        // been requested.
                        dismiss();
                        if (paymentStatusListener != null) {
                            paymentStatusListener!!.onWindowClosed()
                        }
                    }

                    @JavascriptInterface
                    override fun receiverNotFound() {

                        // Logs a fixed reason and closes the dialog. Unlike senderNotFound, it
                        // shows no toast.
                        PayEventLogger.logFail(context, this@MedaPayGateFragment.pay, "no_receiver")
                        dismiss();
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onReceiverNotFound()
                        }
                    }

                    @JavascriptInterface
                    override fun senderNotFound() {

                        PayEventLogger.logFail(context, this@MedaPayGateFragment.pay, "no_sender")
                        // Shows a fixed message, not one from the page, before closing.
                        Toast.makeText(context, R.string.payment_history_error_message_no_account, Toast.LENGTH_SHORT).show()
                        dismiss()
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onSenderNotFound()
                        }
                    }

                    @JavascriptInterface
                    override fun transferSuccessful() {
                        // Logs the same success event as onSuccess and likewise leaves the dialog
                        // open.
                        PayEventLogger.logSuccess(context, this@MedaPayGateFragment.pay)
                        if (paymentStatusListener != null) {
                            this@MedaPayGateFragment.paymentStatusListener!!.onTransferSuccessful()
                        }
                    }

                    override fun initializeTelebirr(telebirrConfig: String) {
                        TODO("Not yet implemented")
                    }

                    override fun getTelebirrSupport(): Boolean {
                        TODO("Not yet implemented")
                    }

                    override fun medaDetails(): String {
                        TODO("Not yet implemented")
                    }

                }, "MedaPay")
            }
        })

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.setContentView(view);
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // setupDialog runs after this on the same dialog and sets the flag back to false, so in
        // the end a tap outside does not close the gateway.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    // Called when the maximum number of PIN attempts is reached; nothing to do here.
    private fun onMaxPinError() {

    }

    /**
     * Can be called after construction. The callbacks read the field each time they fire, so a
     * listener set later still receives the events that follow.
     */
    fun setPaymentStatusListener(paymentStatusListener: PaymentStatusListener) {
        this.paymentStatusListener = paymentStatusListener
    }

    /**
     * Reads the bundled page line by line and joins the lines without newlines. It then puts the
     * header text in place of {0} and the body text in place of {1}. Any exception, including a
     * detached fragment where context is null, is printed and gives an empty string.
     */
    fun getErrorHTML(): String {
        return try {
            val contents = StringBuilder()
            val stream = context!!.assets.open("medapay_error_page.html")
            val reader = BufferedReader(InputStreamReader(stream))
            var text = reader.readLine()
            while (text != null) {
                contents.append(text)
                text = reader.readLine()
            }
            contents.toString().replace("{0}", context!!.getString(R.string.payment_history_error_header))
                .replace("{1}", context!!.getString(R.string.payment_history_error_body))
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }
}
