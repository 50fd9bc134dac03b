/*
 * Drives MedaPay's payment gate under Robolectric. MedaPayGate.Builder builds a Pay, and
 * MedaPayGate.init starts MedaPayActivity from a host activity. The activity loads a WebView at a
 * URL built from the Pay and the endpoint given to MedaPay.init. Tests read that URL from the
 * WebView shadow, call the "MedaPay" JavaScript interface the activity registers, and inspect the
 * result and intent the activity sets. setUp runs before each test to set the locale, MedaPay's
 * settings and the phone number that the gate's JSON later shows with a plus sign.
 */
package com.obmera.medapay

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import com.google.gson.JsonParser
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medabase.util.permission.EzPermissionActivity
import com.obmera.medapay.MedaPayActivity.ResultType
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.ui.MedaPayGate
import com.obmera.medapay.ui.WebViewSuite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedaPayGateTest {

    private val ep = "http://127.0.0.1:8765"
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocaleHelper.init(app)
        // The two arrays pair header name "X-Key" with value "k1". "gateUser" and "gatePass" are
        // the credentials the auth test expects the WebView client to give.
        MedaPay.init(true, 25_000.0, ep, arrayOf("X-Key"), arrayOf("k1"), "gateUser", "gatePass")
        // commit() writes synchronously, so the number is stored before any gate is opened. It
        // appears as "+251911223344" in the merchant JSON and in medaDetails.
        app.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE).edit()
            .putLong("preferredUsername", 251911223344L).commit()
    }

    /** Builder -> init from a host activity -> the gate the intent starts. */
    private fun open(pay: MedaPayActivity.Pay): MedaPayActivity {
        // init(host, true) launches for a result, hence nextStartedActivityForResult. The
        // reference test's init(Context) is read with nextStartedActivity instead.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MedaPayGate(pay).init(host, true)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(MedaPayActivity::class.java.name, intent.component!!.className)
        return start(intent)
    }

    private fun start(intent: Intent): MedaPayActivity {
        val controller = Robolectric.buildActivity(MedaPayActivity::class.java, intent)
        // Gives the activity a calling activity before setup, as a launch for result would, so the
        // result it sets can be read from its shadow.
        shadowOf(controller.get()).setCallingActivity(ComponentName(app, Activity::class.java))
        // Idling after setup runs work posted while the activity starts, before the test reads the
        // WebView.
        return controller.setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun webView(activity: MedaPayActivity): WebView =
        activity.findViewById<WebViewSuite>(R.id.paymentGateway)!!.webView

    /**
     * lastLoadedUrl holds the last loadUrl argument. Pages given with loadData are in lastLoadData
     * instead, as the error test reads.
     */
    private fun loadedUrl(activity: MedaPayActivity): Uri = Uri.parse(shadowOf(webView(activity)).lastLoadedUrl)

    private fun bridge(activity: MedaPayActivity) =
        shadowOf(webView(activity)).getJavascriptInterface("MedaPay") as MedaPayWebInterface

    private fun decode(s: String) = String(Base64.decode(s, Base64.DEFAULT))

    @Test
    fun medaUserPaymentOpensAccountsPayWithQuery() {
        val activity = open(
            MedaPayGate.Builder().forMedaUser(11, 22, 1500.0)
                .callback("https://shop.example/cb", "{\"order\":5}")
                .setAdditionalInfo("first", "second")
                .setVendorAccount("V-1")
                .build()
        )
        val url = loadedUrl(activity)
        // A Meda-user payment goes to the endpoint plus /accounts/pay, with every field as a query
        // parameter.
        assertEquals("$ep/accounts/pay", url.toString().substringBefore('?'))
        assertEquals("11", url.getQueryParameter("senderUUID"))
        assertEquals("22", url.getQueryParameter("recieverUUID"))
        // 1500.0 is sent as "1500", because whole amounts drop their decimals, as the amount test
        // shows.
        assertEquals("1500", url.getQueryParameter("amount"))
        assertEquals("en", url.getQueryParameter("lang"))
        assertEquals("V-1", url.getQueryParameter("vendorAccount"))
        // The second value passed to setAdditionalInfo becomes AdditionalInfo2.
        assertEquals("second", url.getQueryParameter("AdditionalInfo2"))
        // callback fields go out Base64-encoded, also when no source was set
        assertEquals("https://shop.example/cb", decode(url.getQueryParameter("callbackURL")!!))
        assertEquals("{\"order\":5}", decode(url.getQueryParameter("callbackData")!!))
        // Type 0 is what a receiver UUID alone gives in the precedence test.
        assertEquals(0, activity.pay.type)
        // Opening the gate sets isMedaPayActive in the "preferences" file.
        assertTrue(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("isMedaPayActive", false))
    }

    @Test
    fun phonePaymentSendsPlusNumber() {
        val activity = open(MedaPayGate.Builder().forNonMedaUser(11, 251922000000L, 20.0).build())
        // The Long phone number is sent with a leading plus, and the pay gets type 1.
        assertEquals("+251922000000", loadedUrl(activity).getQueryParameter("recieverPhoneNumber"))
        assertEquals(1, activity.pay.type)
    }

    @Test
    fun merchantPaymentSendsRotatedBase64Json() {
        val activity = open(
            MedaPayGate.Builder().forMerchant(7, "M-42", 1500.5).setAdditionalInfo("seat 4")
                .setSource("test", hashMapOf("item" to "ticket")).build()
        )
        val url = loadedUrl(activity)
        // A merchant payment goes to /v2/pay/m with is_inhouse=true. All of its details travel in
        // the single "_a" parameter.
        assertEquals("$ep/v2/pay/m", url.toString().substringBefore('?'))
        assertEquals("true", url.getQueryParameter("is_inhouse"))
        val a = url.getQueryParameter("_a")!!
        // No '=' means the gate removes Base64 padding. The decode below must still succeed
        // without it.
        assertFalse(a.contains('='))
        // undo the five-character rotation, then plain Base64
        val json = JsonParser.parseString(decode(a.takeLast(5) + a.dropLast(5))).asJsonObject
        // In this JSON the amount stays a number, 1500.5, and is not the formatted string.
        assertEquals(1500.5, json["amount"].asDouble, 0.0)
        assertEquals("M-42", json["merchant"].asString)
        assertEquals("7", json["medaUUID"].asString)
        assertEquals("01", json["paymentAction"].asString)
        assertEquals("seat 4", json["additionalInfo1"].asString)
        assertEquals("+251911223344", json["phoneNumber"].asString)
        // The title given to setSource does not appear in the merchant JSON.
        assertNull(json["sourceTitle"])
    }

    @Test
    fun referencePaymentFromJsonOpensReferencePage() {
        // buildFromJson takes string fields. referenceNumber selects the reference page.
        val pay = MedaPayGate.Builder().buildFromJson("{\"referenceNumber\":\"INV-9\",\"amount\":\"10\"}")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The cast picks the init(Context) overload, whose launch the test reads with
        // nextStartedActivity rather than the for-result variant.
        MedaPayGate(pay).init(host as Context)
        val activity = start(shadowOf(host).nextStartedActivity)
        // The reference goes into the path, and only is_inhouse is in the query. The amount is not
        // in the URL.
        assertEquals("$ep/v2/pay/m/INV-9?is_inhouse=true", loadedUrl(activity).toString())
    }

    @Test
    fun typePrecedenceIsReferenceThenMerchantThenPhoneThenUser() {
        // Builds the intent extras by hand, without the builder, to show how the activity picks
        // pay.type from the extras present.
        fun typeFor(vararg extras: Pair<String, String>): Int? {
            val intent = Intent(app, MedaPayActivity::class.java)
            extras.forEach { intent.putExtra(it.first, it.second) }
            return start(intent).pay.type
        }
        val user = "recieverUUID" to "2"
        val phone = "recieverPhoneNumber" to "+2519"
        val merchant = "merchantID" to "M"
        // An amount alone gives 1. recieverUUID alone gives 0, adding a phone gives 1, adding
        // merchantID gives 2 and adding referenceNumber gives 3. So the latest-listed extra wins
        // whatever else is present.
        assertEquals(1, typeFor("amount" to "1"))
        assertEquals(0, typeFor(user))
        assertEquals(1, typeFor(user, phone))
        assertEquals(2, typeFor(user, phone, merchant))
        assertEquals(3, typeFor(user, phone, merchant, "referenceNumber" to "R"))
    }

    @Test
    fun amountsAreWholeOrGroupedWithTwoDecimals() {
        fun amount(v: Double) = MedaPayGate.Builder().forMedaUser(1, 2, v).build().amount
        assertEquals("1500", amount(1500.0))
        // A fractional amount is grouped with commas and has two decimals, while 0.25 stays
        // "0.25".
        assertEquals("1,500.50", amount(1500.5))
        assertEquals("0.25", amount(0.25))
        // a device in German writes "1.500,50", which the gate's parse turns into 1.5005
        val device = java.util.Locale.getDefault()
        // Under a German default locale the result must still be "1,500.50". The finally block
        // restores the device locale so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            assertEquals("1,500.50", amount(1500.5))
        } finally {
            java.util.Locale.setDefault(device)
        }
    }

    @Test
    fun bridgeCallsEndTheGateWithResult360() {
        // Each call opens a new gate, because every bridge call here finishes the activity.
        fun result(call: (MedaPayWebInterface) -> Unit): Intent? {
            val activity = open(MedaPayGate.Builder().forMedaUser(1, 2, 5.0).build())
            call(bridge(activity))
            assertTrue(activity.isFinishing)
            // The result code is 360 for every outcome. Which outcome it was is in the "result"
            // extra.
            assertEquals(360, shadowOf(activity).resultCode)
            return shadowOf(activity).resultIntent
        }
        val success = result { it.onSuccess("{\"tx\":\"T1\"}") }!!
        assertEquals(ResultType.SUCCESS.name, success.getStringExtra("result"))
        assertEquals("{\"tx\":\"T1\"}", success.getStringExtra("response"))
        val transferred = result { it.transferSuccessful() }!!
        assertEquals(ResultType.SUCCESS.name, transferred.getStringExtra("result"))
        // transferSuccessful sets no "response" extra, while onSuccess passes its JSON through
        // unchanged.
        assertNull(transferred.getStringExtra("response"))
        assertEquals(ResultType.NO_SENDER.name, result { it.senderNotFound() }!!.getStringExtra("result"))
        assertEquals(ResultType.NO_RECEIVER.name, result { it.receiverNotFound() }!!.getStringExtra("result"))
        assertEquals(ResultType.PIN_ERROR.name, result { it.pinError() }!!.getStringExtra("result"))
        assertEquals(ResultType.WINDOW_CLOSED.name, result { it.closeWindow() }!!.getStringExtra("result"))
    }

    @Test
    fun bridgeAnswersDetailsTelebirrAndErrorsWithoutClosing() {
        val activity = open(MedaPayGate.Builder().forMedaUser(1, 2, 5.0).setAdditionalInfo("x").build())
        val bridge = bridge(activity)
        // medaDetails returns JSON with the amount as the string "5", the additional info as an
        // array and the stored phone number with a plus sign.
        val details = JsonParser.parseString(bridge.medaDetails()).asJsonObject
        assertEquals("5", details["amount"].asString)
        assertEquals("x", details["additionalInfo"].asJsonArray[0].asString)
        assertEquals("+251911223344", details["phoneNumber"].asString)
        assertFalse(bridge.getTelebirrSupport())
        // Telebirr support follows whether the "cn.tydic.ethiopay" package is installed, and is
        // checked again on each call.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "cn.tydic.ethiopay" })
        assertTrue(bridge.getTelebirrSupport())
        // Errors are reported to the gate without finishing the activity.
        bridge.onError("declined")
        bridge.genericError("E1", "try later")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun pageCallAsksForPhonePermissionThenDialsEncodedNumber() {
        val activity = open(MedaPayGate.Builder().forMedaUser(1, 2, 5.0).build())
        // initCall first starts EzPermissionActivity to request CALL_PHONE. The call starts only
        // after the permission result arrives.
        bridge(activity).initCall("*127#")
        val ask = shadowOf(activity).nextStartedActivity
        assertEquals(EzPermissionActivity::class.java.name, ask.component!!.className)
        val permission = Robolectric.buildActivity(EzPermissionActivity::class.java, ask).setup().get()
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(permission).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Grant result 0 is PackageManager.PERMISSION_GRANTED, and 1 is the request code passed
        // back.
        permission.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(0))
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // In the tel: URI, '#' is percent-encoded as %23 while '*' stays as it is.
        assertEquals("tel:*127%23", call.dataString)
    }

    @Test
    fun loadErrorShowsAssetErrorPageAndReportsOpenError() {
        val activity = open(MedaPayGate.Builder().forMedaUser(1, 2, 5.0).build())
        val view = webView(activity)
        shadowOf(view).webViewClient.onReceivedError(view, -2, "unreachable", "$ep/accounts/pay")
        // The error page is passed through loadData, so it is checked by its contents: the header
        // and body strings from the app's resources.
        val page = shadowOf(view).lastLoadData.data
        assertTrue(page.contains("<h3>" + activity.getString(R.string.payment_history_error_header) + "</h3>"))
        assertTrue(page.contains(activity.getString(R.string.payment_history_error_body)))
        assertEquals(ResultType.OPEN_ERROR.name, shadowOf(activity).resultIntent.getStringExtra("result"))
    }

    @Test
    fun gatewayCredentialsGoOnlyToTheEndpointHostAndPageIsRefreshedOnResume() {
        // Started directly from an intent with only recieverUUID, so the test holds the controller
        // and can pause and resume it.
        val controller = Robolectric.buildActivity(MedaPayActivity::class.java,
            Intent(app, MedaPayActivity::class.java).putExtra("recieverUUID", "2")).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val view = webView(controller.get())
        val client = shadowOf(view).webViewClient
        var given: Pair<String, String>? = null
        var cancelled = 0
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { given = username to password }
            override fun cancel() { cancelled++ }
        }
        // The request's host matches the endpoint's host, so proceed gets the credentials from
        // setUp. A request from any other host is cancelled.
        client.onReceivedHttpAuthRequest(view, handler, "127.0.0.1", "gate")
        assertEquals("gateUser" to "gatePass", given)
        client.onReceivedHttpAuthRequest(view, handler, "elsewhere.example", "gate")
        assertEquals(1, cancelled)
        // A page is first marked finished. Pause and resume must then evaluate
        // MedaPay.paymentRefresh() in the WebView.
        client.onPageFinished(view, "$ep/accounts/pay")
        controller.pause().resume()
        assertEquals("MedaPay.paymentRefresh()", shadowOf(view).lastEvaluatedJavascript)
    }
}
