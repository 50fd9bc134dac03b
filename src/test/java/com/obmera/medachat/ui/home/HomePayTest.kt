/*
 * Covers the home pay flow on MainActivity for users registered on MedaServer over its HTTP API:
 * the amount keypad, the share request, paying a phone-book contact or a typed number through
 * MedaPayActivity, and the merged payment history. register walks the OTP login and registration
 * endpoints and writes the resulting token and ids into UserInfo, so the shell opens signed in.
 * payInGate plays the web gate's part. It confirms the order from the gate's loaded URL with the
 * server, reports success through the page's JavaScript interface, and feeds the result back to
 * the shell.
 */
package com.obmera.medachat.ui.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.ui.WebViewSuite
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowToast
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.birr.PayAdapter
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MedaServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.URI
import java.time.Duration
import java.util.Base64

/** A signed-in user on the main shell: home keypad, request, payee picker, gate, history. */
@RunWith(RobolectricTestRunner::class)
class HomePayTest {

    @Before
    fun start() = MedaServer.start(URI.create(MedaServer.setting("meda.server")).port)

    @After
    fun stop() = MedaServer.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun post(path: String, body: JsonObject, token: String? = null, base: String = MedaServer.API): JsonObject {
        // Every request carries the API key header and a JSON body, and base selects which
        // MedaServer service it goes to. The response body must be a JSON object, or parsing
        // throws.
        val rq = Request.Builder().url(MedaServer.url(base) + path).header("X-API-Key", "airtime-dev-key")
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        token?.let { rq.header("Authorization", "Bearer $it") }
        return JsonParser.parseString(OkHttpClient().newCall(rq.build()).execute().body()!!.string()).asJsonObject
    }

    private fun json(vararg kv: Pair<String, Any>) = JsonObject().apply {
        // Numbers, phone numbers included, stay JSON numbers; every other value is written as its
        // toString.
        kv.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /** Registers [phone] on the stand-in server; returns its medaId. Signs in when [signIn]. */
    private fun register(phone: Long, name: String, signIn: Boolean = true): Int {
        val out = System.out
        val printed = ByteArrayOutputStream()
        // The test gets the OTP only from the server's printed "OTP for +phone: code" line, so
        // stdout is captured during the request. The finally block restores it even if the call
        // throws.
        System.setOut(PrintStream(printed, true))
        val id = try { post("users/auth/otp/requests", json("phoneNumber" to phone))["authRequestId"].asString } finally { System.setOut(out) }
        val code = Regex("OTP for \\+$phone: (\\d+)").find(printed.toString())!!.groupValues[1]
        // verify returns a token that is only good for the register call, and register returns the
        // account's bearer token.
        val reg = post("users/auth/otp/verify", json("authRequestId" to id, "code" to code))["bearerToken"].asString
        val token = post("users/auth/register", json("firstName" to name, "lastName" to "Test"), reg)["bearerToken"].asString
        // The bearer token is a JWT: its middle segment, base64url-decoded, is a JSON payload
        // whose sub claim is the medaId.
        val medaId = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).asJsonObject["sub"].asInt
        // The shell reads the signed-in user from UserInfo on the PrefsDefault preferences. A user
        // registered with signIn false leaves the current one untouched.
        if (signIn) UserInfo.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE)).apply {
            bearerToken = token; this.medaId = medaId; compatId = medaId; legacyId = 0
            firstName = name; familyName = "Test"; preferredUsername = phone
        }
        return medaId
    }

    private fun shell(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun press(a: MainActivity, vararg keys: Int) = keys.forEach {
        // The keypad keys are fed an ACTION_UP touch rather than performClick. Idling after each
        // key lets the display update before the next one.
        a.findViewById<View>(it).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    private fun shown(a: MainActivity) =
        a.findViewById<TextView>(R.id.br_value).text.toString() + a.findViewById<TextView>(R.id.centspos).text

    @Test
    fun signedInUserLandsOnHomeKeypad() {
        register(251911000101, "Abebe")
        val a = shell()
        assertEquals(R.id.home, Navigation.findNavController(a, R.id.mainNavHost).currentDestination!!.id)
        assertEquals(R.id.home, Navigation.findNavController(a, R.id.birrNavHost).currentDestination!!.id)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.mainBottomNav).visibility)
    }

    @Test
    fun keypadFormatsAndCapsTheAmount() {
        register(251911000102, "Abebe")
        val a = shell()
        press(a, R.id.pad_1, R.id.pad_2, R.id.pad_3, R.id.pad_4, R.id.pad_dot, R.id.pad_5)
        // Typing 1234.5 shows 1,234 with the cents padded to .50.
        assertEquals("1,234.50", shown(a))
        // Six backspaces clear the six keys, and then 0 shows as a plain "0".
        press(a, R.id.pad_back, R.id.pad_back, R.id.pad_back, R.id.pad_back, R.id.pad_back, R.id.pad_back, R.id.pad_0)
        assertEquals("0", shown(a))
        // 25,000 is MedaPay's maximum: a digit past it is refused.
        press(a, R.id.pad_2, R.id.pad_5, R.id.pad_0, R.id.pad_0, R.id.pad_0, R.id.pad_0, R.id.pad_dot, R.id.pad_5)
        assertEquals("25,000.", shown(a))
    }

    @Test
    fun requestSharesText() {
        register(251911000103, "Abebe")
        val a = shell()
        press(a, R.id.pad_4, R.id.pad_0)
        a.findViewById<View>(R.id.RequestButton).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text carries the amount as 40.0 and the first and family names from UserInfo.
        assertTrue(text, text.startsWith("Click the link below to share 40.0 Birr to Abebe Test"))
    }

    /** Idles the main looper until [done], while background work (paging, Rx, coroutines) runs. */
    private fun await(done: () -> Boolean) {
        // It tries at most 100 rounds with 50 ms sleeps, about five seconds, before throwing.
        repeat(100) { idle(); if (done()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    /** The list's rows once it has laid out all [count] items of its adapter. */
    private fun rows(a: MainActivity, id: Int, count: Int = 1): List<View> {
        // Waits until the adapter has count items, then runs 500 ms of looper time for layout.
        // Only attached children are returned, which can be fewer than the adapter's items.
        await { (a.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) >= count }
        val list = a.findViewById<RecyclerView>(id)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The gate page's part: confirm the order shown in the gate, then report it over the bridge. */
    private fun payInGate(a: MainActivity): Intent {
        // The shell starts the gate for a result. The same intent builds MedaPayActivity, and
        // setting the shell as the calling activity lets the gate's result be read and passed
        // back.
        val request = shadowOf(a).nextStartedActivityForResult
        val gate = Robolectric.buildActivity(MedaPayActivity::class.java, request.intent)
            .also { shadowOf(it.get()).setCallingActivity(a.componentName) }.setup().get()
        idle()
        val web = gate.findViewById<WebViewSuite>(com.obmera.medapay.R.id.paymentGateway).webView
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        // The gate loads a URL whose query parameters are the order. They are copied into the
        // confirm body, with payee and payer added from recieverPhoneNumber and senderUUID.
        val order = JsonObject().apply { url.queryParameterNames.forEach { addProperty(it, url.getQueryParameter(it)) } }
        order.addProperty("payee", order["recieverPhoneNumber"].asString)
        order.addProperty("payer", order["senderUUID"].asString)
        val confirmed = post("/v2/pay/confirm", order, base = MedaServer.MEDAPAY)
        assertEquals("SUCCESS", confirmed["result"].asString)
        (shadowOf(web).getJavascriptInterface("MedaPay") as MedaPayWebInterface).onSuccess(confirmed.toString())
        assertEquals(360, shadowOf(gate).resultCode)
        shadowOf(a).receiveResult(request.intent, shadowOf(gate).resultCode, shadowOf(gate).resultIntent)
        idle()
        return request.intent
    }

    @Test
    fun contactIsPaidThroughTheGateAndHistoryShowsIt() {
        // The payee is registered without signing in, so Abebe stays the current user.
        register(251911000202, "Payee", signIn = false)
        register(251911000201, "Abebe")
        val app = RuntimeEnvironment.getApplication() as MedaApplication
        val dao = app.kodein.direct.instance<MedaDB>().phoneBookContactDao()
        // The contact is inserted on its own thread, which is joined before the shell is built, so
        // the picker's first load sees the row.
        Thread { dao.insert(PhoneBookContact(1, "Payee Test", "0911 000 202")) }.apply { start(); join() }
        val a = shell()
        press(a, R.id.pad_1, R.id.pad_2)
        a.findViewById<View>(R.id.sendButton).performClick()
        rows(a, R.id.paymentReceivers)[0].performClick()
        payInGate(a)
        assertEquals(a.getString(R.string.birr_message_status_success), ShadowToast.getTextOfLatestToast())

        // the picker's arrow and the back key each go back one screen: picker -> keypad, history -> keypad, then out
        a.findViewById<ViewGroup>(R.id.toolbar2).children.filterIsInstance<ImageButton>().single().performClick()
        idle()
        a.findViewById<View>(R.id.payhistorybutton).performClick()
        val row = rows(a, R.id.paymentHistory)[0]
        assertEquals("Sent to +251911000202", row.findViewById<TextView>(R.id.pin).text)
        // The contact's local number, 0911 000 202, shows in the history as +251911000202, and the
        // 12 sent shows as -12.00.
        assertEquals("-12.00", row.findViewById<TextView>(R.id.bramount).text)
        a.onBackPressed()
        idle()
        assertEquals(R.id.home, Navigation.findNavController(a, R.id.birrNavHost).currentDestination!!.id)
        a.onBackPressed()
        // Pressing back on the home keypad finishes the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun contactWithAnUnusableNumberIsRefused() {
        register(251911000211, "Abebe")
        val app = RuntimeEnvironment.getApplication() as MedaApplication
        val dao = app.kodein.direct.instance<MedaDB>().phoneBookContactDao()
        // "12345" is not a usable phone number, so selecting this contact shows a toast and starts
        // no gate.
        Thread { dao.insert(PhoneBookContact(2, "No Number", "12345")) }.apply { start(); join() }
        val a = shell()
        press(a, R.id.pad_1)
        a.findViewById<View>(R.id.sendButton).performClick()
        rows(a, R.id.paymentReceivers)[0].performClick()
        idle()
        assertEquals(a.getString(R.string.payUserSelectorInvalidPhoneNumber), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test
    fun typedNumberIsPaidAndAnUnusableOneIsRefused() {
        register(251911000302, "Payee", signIn = false)
        register(251911000301, "Abebe")
        val a = shell()
        press(a, R.id.pad_7)
        a.findViewById<View>(R.id.sendButton).performClick()
        idle()
        val field = a.findViewById<EditText>(R.id.searchField)
        field.setText("0911")
        idle()
        // A partial number keeps the send button hidden, and the full number shows it.
        assertEquals(View.GONE, a.findViewById<View>(R.id.send).visibility)
        field.setText("0911 000 302")
        idle()
        a.findViewById<View>(R.id.send).performClick()
        payInGate(a)
        assertEquals(a.getString(R.string.birr_message_status_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyMergesTransfersAirtimeAndSchoolNewestFirst() {
        val phone = 251911000401
        // The seeded student's guardian is the payer's phone, so the paid 300 tuition fee shows in
        // that user's history.
        MedaServer.seed("{'students':[{'student':'EDU-STU-0401','student_name':'Sara Test','guardian':'$phone'," +
            "'fees':[{'category':'Tuition Fee','amount':300,'due_date':'2030-06-30','paid':true}]}]}")
        register(251911000402, "Payee", signIn = false)
        register(phone, "Abebe")
        // Sleeping just over a second between events gives each one a later timestamp, which fixes
        // the newest-first order checked below.
        Thread.sleep(1100)
        // An airtime purchase of 25 returns a reference, which is then confirmed through MedaPay.
        val ref = post("dev/purchaseairtime/25", json("accountNumber" to phone, "userName" to "Abebe"), base = MedaServer.AIRTIME)["referenceNumber"].asString
        assertEquals("SUCCESS", post("/v2/pay/confirm", json("payer" to phone, "ref" to ref), base = MedaServer.MEDAPAY)["result"].asString)
        Thread.sleep(1100)
        // This is the newest event: 40 sent to the payee.
        post("/v2/pay/confirm", json("payer" to phone, "recieverPhoneNumber" to 251911000402, "amount" to "40"), base = MedaServer.MEDAPAY)
        val a = shell()
        a.findViewById<View>(R.id.payhistorybutton).performClick()
        // the airtime bill is paid through MedaPay too: its transfer and its voucher both show
        rows(a, R.id.paymentHistory, 4)
        // Newest first: the 40 transfer, then the airtime payment and its PIN (both 25), then the
        // school fee. Descriptions are compared only up to their first colon.
        assertEquals(listOf("-40.0 Sent to +251911000402", "-25.0 Sent to Airtime", "-25.0 PIN", "-300.0 Tuition Fee"),
            (a.findViewById<RecyclerView>(R.id.paymentHistory).adapter as PayAdapter).dataSet.map { "${it.amount} ${it.description.substringBefore(":")}" })
        // Tab index 3 leaves only the school fee, whose row shows the student's name in the
        // phonenumber view.
        a.findViewById<TabLayout>(R.id.paymenttabselector).getTabAt(3)!!.select()
        idle()
        assertEquals(listOf("Sara Test"), rows(a, R.id.paymentHistoryFiltered).map { it.findViewById<TextView>(R.id.phonenumber).text.toString() })
    }
}
