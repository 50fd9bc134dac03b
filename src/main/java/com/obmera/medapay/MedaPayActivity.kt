/*
 * Shows a payment page in a WebView inside a bottom-anchored activity and reports the outcome to
 * whoever started it. onCreate copies the intent extras into a Pay holder and picks a type from
 * which identifiers are non-empty. generateUrl turns that type into one of three gateway URL
 * forms: query parameters, an encoded JSON blob, or a reference path. The loaded page can call
 * back through a JavaScript interface registered as "MedaPay", and returnResult ends the activity
 * either with an activity result or with a plain finish. A shared preference flag marks the
 * activity as active from onCreate and onResume until onDestroy, and a payment left unfinished at
 * destruction is reported to an optional notification provider.
 */
package com.obmera.medapay

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medapay.ui.WebViewSuite
import com.obmera.medapay.utils.PayEventLogger
import io.mikael.urlbuilder.UrlBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.BufferedReader
import java.io.InputStreamReader
import timber.log.Timber

@Keep
class MedaPayActivity : AppCompatActivity() {

    /**
     * Only the constant's name is sent back, under the "result" extra built in returnResult, so
     * renaming a constant changes what callers receive.
     */
    enum class ResultType {
        SUCCESS, INSUFFICIENT_PARAMETERS, PIN_ERROR, NO_SENDER, NO_RECEIVER, WINDOW_CLOSED, OPEN_ERROR
    }

    // Fields are read by reflection, so they are exposed as plain public fields
    @Keep
    class Pay {

        enum class CallbackMethod {
            POST, PUT, GET, DELETE
        }

        @JvmField var senderUUID: String? = null
        @JvmField var paymentType: String? = null
        @JvmField var recieverUUID: String? = null
        @JvmField var medaUUID: String? = null
        @JvmField var recieverPhoneNumber: String? = null
        @JvmField var merchantID: String? = null
        @JvmField var amount: String? = null
        @JvmField var lang: String? = null
        @JvmField var paymentAction: String? = null
        @JvmField var transactionID: String? = null
        @JvmField var paymentLabel: String? = null
        /**
         * After onCreate this holds the NO_WRAP Base64 of the caller's URL whenever that URL was
         * not blank; callbackData is treated the same way.
         */
        @JvmField var callbackURL: String? = null
        @JvmField var callbackData: String? = null
        @JvmField var callbackMethod: String? = null
        @JvmField var metadata: String? = null
        @JvmField var metaData: String? = null
        @JvmField var vendorAccount: String? = null
        @JvmField var additionalInfo: Array<String>? = null
        @JvmField var sourceTitle: String? = null
        @JvmField var sourceDescription: HashMap<String, Any>? = null
        @JvmField var referenceNumber: String? = null
        @JvmField var isInHouse: Boolean? = null
        /**
         * Set in onCreate and read by generateUrl: 3 selects the reference path, 2 the encoded
         * JSON form, and any other value the query-parameter form.
         */
        @JvmField var type: Int? = null
    }

    lateinit var suite: WebViewSuite

    var pay = Pay()

    /**
     * Assigned in onPageFinished, so it stays uninitialised until the first page load completes;
     * onResume checks isInitialized before using it.
     */
    lateinit var medaPayWebView: WebView

    /**
     * Read in onDestroy: while this is false, a finishing activity is reported to the provider as
     * an abandoned cart.
     */
    var payFinished = false

    /**
     * Builds the query string for the default URL form. Null and empty strings are skipped, and
     * Boolean, Int and map fields are never added because they are neither String nor array.
     */
    private fun addParams(urlBuilder: UrlBuilder): UrlBuilder {

        var mUrlBuilder = urlBuilder

        for (field in pay::class.java.declaredFields) {
            val name = field.name
            try {
                if (field[pay] != null) {
                    if (field[pay] is String) {
                        val value = field[pay] as String
                        if (value.isNotEmpty()) {
                            mUrlBuilder = mUrlBuilder.addParameter(name, value)
                        }
                    }
                    if (field[pay] is Array<*>) {
                        // Each array entry becomes its own 1-based parameter, so ["a","b"] adds
                        // AdditionalInfo1=a and AdditionalInfo2=b, with a capital A, unlike the
                        // JSON form.
                        if (name == "additionalInfo") {
                            val additionalInfo = field[pay] as Array<String>
                            additionalInfo.forEachIndexed { index, s ->
                                mUrlBuilder = mUrlBuilder.addParameter("AdditionalInfo${index + 1}", s)
                            }
                        }
                    }
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        return mUrlBuilder
    }

    @SuppressLint("MissingPermission")
    internal fun call(number: String) {
        // A raw '#' would be read as a URI fragment in a tel: number, so it is percent-encoded
        // first. Both the encoded and the raw number go to PhoneCallRequest once CALL_PHONE is
        // requested.
        val enoded = number.replace("#", Uri.encode("#"))
        Toast.makeText(this, "Number = $number\nEncoded = $enoded", Toast.LENGTH_LONG).show()
        EzPermission.with(this)
            .permissions(Manifest.permission.CALL_PHONE)
            .request(PhoneCallRequest(enoded, this, number))
    }

    /**
     * Builds the JSON object for the type 2 URL. Field names become keys except for the renames
     * and skips in the when block below, and a phone number from preferences is always appended.
     */
    private fun generateJsonParam(): String {
        val json = JsonObject()
        for (field in pay::class.java.declaredFields) {
            val name = field.name
            try {
                if (field[pay] != null) {
                    if (field[pay] is String) {
                        val value = field[pay] as String
                        // paymentLabel is the only string kept when empty; it is written as "" so
                        // the key is always present.
                        if (name == "paymentLabel" && value.isEmpty()) {
                            json.add(name, JsonPrimitive(value))
                        }
                        if (value.isNotEmpty()) {
                            when (name) {
                                "amount" -> {
                                    // The amount is sent as a number, without grouping commas.
                                    json.add("amount", JsonPrimitive(value.replace(",", "").toDouble()))
                                }
                                "merchantID" -> {
                                    // merchantID is sent under the key "merchant", and sourceTitle
                                    // is dropped by the empty branch below.
                                    json.add("merchant", JsonPrimitive(value))
                                }
                                "sourceTitle" -> {
                                }
                                "sourceDescription" -> {
                                }
                                else -> {
                                    json.add(name, JsonPrimitive(value))
                                }
                            }
                        }
                    }
                    if (field[pay] is Array<*>) {
                        if (name == "additionalInfo") {
                            val additionalInfo = field[pay] as Array<String>
                            additionalInfo.forEachIndexed { index, s ->
                                json.add("additionalInfo${index + 1}", JsonPrimitive(s))
                            }
                        }
                    }
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        // The username is stored as a Long, so a missing value gives the default 0 and is sent as
        // "+0".
        val preferredUsername = getSharedPreferences("PrefsDefault", MODE_PRIVATE).getLong("preferredUsername", 0L)
        json.add("phoneNumber", JsonPrimitive("+$preferredUsername"))
        return json.toString()
    }

    /**
     * Chooses the gateway URL from pay.type, which onCreate must set first.
     */
    private fun generateUrl(): String {
        return when (pay.type) {
            3 -> {
                "${MedaPay.options().medaPayEndpoint}/v2/pay/m/${pay.referenceNumber}?is_inhouse=true"
            }
            2 -> {
                val json = generateJsonParam()
                Log.d("MEDAPAY", json)
                // Base64 without padding, first five characters rotated to the end
                var base64 = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP).replace("=", "")
                // The padding is stripped and the first five characters are moved to the end, so
                // an encoding of "ABCDEFGH" becomes "FGHABCDE". This needs at least five
                // characters, which the JSON always provides because phoneNumber is present.
                base64 = base64.substring(5, base64.length) + base64.substring(0, 5)
                Log.d("MEDAPAY", base64)
                "${MedaPay.options().medaPayEndpoint}/v2/pay/m?_a=$base64&is_inhouse=true"
            }
            else -> {
                addParams(UrlBuilder.fromString("${MedaPay.options().medaPayEndpoint}/accounts/pay")).toString()
            }
        }
    }

    /**
     * Unlike generateJsonParam, this keeps empty strings and the original field names, and it
     * writes additionalInfo as one JSON array; the result is what onDestroy hands to the
     * abandoned-cart callback.
     */
    internal fun getPayloadAsJson(): String {
        val json = JsonObject()
        for (field in pay::class.java.declaredFields) {
            val name = field.name
            try {
                if (field[pay] != null) {
                    if (field[pay] is String) {
                        val value = field[pay] as String
                        json.add(name, JsonPrimitive(value))
                    }
                    if (field[pay] is Array<*>) {
                        if (name == "additionalInfo") {
                            val additionalInfo = field[pay] as Array<String>
                            val arr = JsonArray(additionalInfo.size)
                            additionalInfo.forEach {
                                arr.add(it)
                            }
                            json.add("additionalInfo", arr)
                        }
                    }
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        val preferredUsername = getSharedPreferences("PrefsDefault", MODE_PRIVATE).getLong("preferredUsername", 0L)
        json.add("phoneNumber", JsonPrimitive("+$preferredUsername"))
        return json.toString()
    }

    /**
     * getApplicationInfo throws when the package is absent, so any exception is taken to mean not
     * installed.
     */
    internal fun isTelebirrInstalled(): Boolean {
        return try {
            applicationContext.packageManager.getApplicationInfo(
                "cn.tydic.ethiopay",
                PackageManager.GET_META_DATA)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * When started for a result, the caller receives result code 360 with the "result" extra, plus
     * "response" only for SUCCESS with a non-empty body, and the activity finishes at once.
     */
    internal fun returnResult(resultType: ResultType, paymentResponse: String = "") {
        if (callingActivity != null) {
            val result = bundleOf("result" to resultType.name)
            if (resultType == ResultType.SUCCESS && paymentResponse.isNotEmpty()) {
                result.putString("response", paymentResponse)
            }
            setResult(360, Intent().putExtras(result))
            finish()
        } else {
            when (resultType) {
                ResultType.SUCCESS -> {
                    // Without a caller to return to, a success stays on screen for 3000 ms before
                    // finishing, while every other result closes immediately.
                    Handler().postDelayed({
                        finish()
                    }, 3000)
                }
                else -> {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or the title removal is
        // rejected.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_pay)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.decorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setFinishOnTouchOutside(false)
        try {
            val extras = intent.extras
            if (extras != null) {
                // Every missing string extra falls back to a default, mostly "", so the isNotEmpty
                // checks below see "" rather than null in the usual case.
                pay.senderUUID = extras.getString("senderUUID", "")
                pay.paymentType = extras.getString("paymentType", "general")
                pay.recieverUUID = extras.getString("recieverUUID", "")
                pay.medaUUID = extras.getString("medaUUID", "")!!
                pay.recieverPhoneNumber = extras.getString("recieverPhoneNumber", "")
                pay.merchantID = extras.getString("merchantID", "")
                pay.amount = extras.getString("amount", "")
                pay.lang = extras.getString("lang", LocaleHelper.getLanguage())
                pay.paymentAction = extras.getString("paymentAction", "")
                pay.transactionID = extras.getString("transactionID", "")
                pay.paymentLabel = extras.getString("paymentLabel", "")
                pay.callbackURL = extras.getString("callbackURL", "")
                pay.callbackData = extras.getString("callbackData", "")
                pay.callbackMethod = extras.getString("callbackMethod", "")
                pay.metadata = extras.getString("metadata", "")
                pay.metaData = extras.getString("metaData", "")
                pay.vendorAccount = extras.getString("vendorAccount", "")
                pay.additionalInfo = extras.getStringArray("additionalInfo")
                pay.sourceTitle = extras.getString("sourceTitle", "")
                pay.referenceNumber = extras.getString("referenceNumber", "")
                pay.isInHouse = extras.getBoolean("isInHouse", true)

                println("Reference Number : ${pay.referenceNumber}")

                try {
                    // A missing or non-map sourceDescription is left null.
                    pay.sourceDescription = extras.getSerializable("sourceDescription") as? HashMap<String, Any>

                    // The callback URL and data are Base64-encoded here, before generateUrl runs,
                    // so both URL forms carry the encoded values.
                    if (pay.callbackURL?.trim()?.isNotEmpty() == true) {
                        pay.callbackURL = Base64.encodeToString(pay.callbackURL!!.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    }

                    if (pay.callbackData?.trim()?.isNotEmpty() == true) {
                        pay.callbackData = Base64.encodeToString(pay.callbackData!!.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    }
                } catch (x: Exception) {
                    Timber.d("skip source description")
                }

                // The checks run in increasing priority and the last match wins. For example,
                // recieverUUID="u1", merchantID="m1" and referenceNumber="" give type 2; any
                // non-empty referenceNumber forces 3.
                pay.type = 1

                if (pay.recieverUUID?.isNotEmpty() == true) {
                    pay.type = 0
                }
                if (pay.recieverPhoneNumber?.isNotEmpty() == true) {
                    pay.type = 1
                }
                if (pay.merchantID?.isNotEmpty() == true) {
                    pay.type = 2
                }
                if (pay.referenceNumber!!.isNotEmpty()) {
                    pay.type = 3
                }
            } else {
                returnResult(ResultType.INSUFFICIENT_PARAMETERS)
            }

            // The layout's paymentGateway view must be a WebViewSuite, or this cast throws and the
            // outer catch returns OPEN_ERROR.
            suite = findViewById<View>(R.id.paymentGateway) as WebViewSuite
            val url = generateUrl()
            suite.startLoading(url)
            Timber.tag("MEDAPAY").d(pay.toString())
            Timber.tag("MEDAPAY").d(url)
            suite.customizeClient(object : WebViewSuite.WebViewSuiteCallback() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    medaPayWebView = view
                    // The begin event is logged on every finished page load, not only the first.
                    PayEventLogger.logBegin(this@MedaPayActivity, pay)
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

                    Log.d("MedaPay", listOf(description, failingUrl, errorCode).joinToString { it.toString() })
                    // The bundled error page replaces the failed content, and
                    // returnResult(OPEN_ERROR) then ends the activity.
                    view.loadData(getErrorHTML(this@MedaPayActivity), "text/html; charset=UTF-8", null)
                    Toast.makeText(this@MedaPayActivity, R.string.medapay_connection_error, Toast.LENGTH_LONG).show()
                    returnResult(ResultType.OPEN_ERROR)
                    super.onPageFinished(view, "meda://error")
                }

                // Gateway credentials are only offered when the challenging host matches the
                // configured endpoint host, ignoring case; any other host's challenge is
                // cancelled.
                override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                    val gatewayHost = Uri.parse("${MedaPay.options().medaPayEndpoint}").host
                    if (gatewayHost != null && host.equals(gatewayHost, ignoreCase = true)) {
                        handler.proceed(MedaPay.options().medaPayGatewayUsername, MedaPay.options().medaPayGatewayPassword)
                    } else {
                        handler.cancel()
                    }
                }
            })
            suite.interfereWebViewSetup(object : WebViewSuite.WebViewSetupInterference() {
                override fun interfereWebViewSetup(webView: WebView) {
                    // The page reaches MedaPayJavascriptInterface as window.MedaPay, the same
                    // object onResume calls paymentRefresh on.
                    webView.addJavascriptInterface(MedaPayJavascriptInterface(this@MedaPayActivity), "MedaPay")
                }
            })
        } catch (e: Exception) {
            Timber.tag("MEDAPAY").e(e)
            returnResult(ResultType.OPEN_ERROR)
        }
        // Set after the try block, so the flag is true even when setup failed and returnResult has
        // already asked to finish.
        this.applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("isMedaPayActive", true).apply()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("isMedaPayActive", false).apply()
        // isFinishing excludes teardown caused by configuration changes, so only a real close
        // before payFinished is set counts as abandonment.
        if (isFinishing && !payFinished) MedaPay.options().clientTriggeredNotificationProvider?.onCartAbandoned(this, getPayloadAsJson())
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The refresh is only sent once a page has finished loading and medaPayWebView has
            // been assigned; on API levels below KITKAT neither the refresh nor the flag update
            // runs.
            if (this::medaPayWebView.isInitialized) {
                medaPayWebView.evaluateJavascript("MedaPay.paymentRefresh()") {}
            }
            this.applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("isMedaPayActive", true).apply()
        }
    }

    /**
     * Returns the HTML of medapay_error_page.html with {0} and {1} replaced by localized header
     * and body strings, or "" if the asset cannot be read.
     */
    fun getErrorHTML(context: Context): String {
        return try {
            val assetManager = context.assets
            var str: String?
            val `in` = assetManager.open("medapay_error_page.html")
            val buf = BufferedReader(InputStreamReader(`in`))
            val sb = StringBuilder()
            // readLine strips line breaks and none are added back, so the page's lines are joined
            // directly.
            while (buf.readLine().also { str = it } != null) {
                sb.append(str)
            }
            var data = sb.toString()
            data = data.replace("{0}", context.getString(R.string.payment_history_error_header))
            data.replace("{1}", context.getString(R.string.payment_history_error_body))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            val window = window
            // Pinning the decor view to the bottom, together with the MATCH_PARENT by WRAP_CONTENT
            // layout set in onCreate, anchors the window at the screen's bottom edge.
            val layoutParams = window.decorView.layoutParams as WindowManager.LayoutParams
            layoutParams.gravity = Gravity.BOTTOM
            windowManager.updateViewLayout(window.decorView, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun onMaxPinError() {
    }

    /**
     * The back press is consumed without calling super, so the user cannot dismiss the payment
     * this way, and setFinishOnTouchOutside(false) blocks outside taps too.
     */
    override fun onBackPressed() {}

}
