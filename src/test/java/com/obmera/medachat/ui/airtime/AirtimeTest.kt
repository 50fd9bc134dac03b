/*
 * Runs the airtime purchase flow end to end under Robolectric. It uses a local MedaServer on a
 * free port, a user signed in over HTTP, MainActivity with a nav host built by hand, and
 * MedaPayActivity driven through its JavaScript bridge. signIn posts the OTP request, reads the
 * printed code from captured stdout, verifies it and registers. open builds a graph whose start
 * page carries the airtime action, runs a topupAction through Helpers and waits for the Airtime
 * fragment. buy picks an amount and taps Buy, opened catches the gate's intent, and gate confirms
 * or cancels the payment before handing the result back to the activity.
 */
package com.obmera.medachat.ui.airtime

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.facebook.litho.ComponentContext
import com.facebook.litho.LithoView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obmera.medachat.Helpers
import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.ui.RowComponents.BirrButton.BirrButtonList
import com.obmera.medachat.ui.RowComponents.BirrButton.BirrButtonListSpec
import com.obmera.medachat.ui.RowComponents.topupAction
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.ui.WebViewSuite
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.MedaServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** Airtime through the app's joins: a discovery-page row, the stand-in server and the MedaPay gate. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoYogaLithoView::class], instrumentedPackages = ["com.facebook.litho"])
class AirtimeTest {
    companion object {
        /**
         * Binds port 0 to get a free port from the OS, then closes the socket so that MedaServer
         * can bind that port itself.
         */
        private val port = java.net.ServerSocket(0).use { it.localPort }

        @BeforeClass @JvmStatic fun server() {
            // The base URL goes into a system property before the server starts. post builds its
            // URLs from MedaServer.setting with this key, and stop clears the property after the
            // class.
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
        }

        @AfterClass @JvmStatic fun stop() {
            MedaServer.stop()
            System.clearProperty("meda.server")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val phone = 251911223344L
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment

    @Before
    fun signIn() {
        // Clears server state before each test, then signs the same phone number in again through
        // the HTTP API.
        MedaServer.reset()
        val out = System.out
        val sms = ByteArrayOutputStream()
        // stdout is swapped for a buffer only around the OTP request, because the code is printed
        // there. The finally block restores stdout even if the request throws.
        System.setOut(PrintStream(sms))
        val id = try { post("/api/users/auth/otp/requests", "{\"phoneNumber\":$phone}")["authRequestId"].asString } finally { System.setOut(out) }
        // Pulls the digits from the printed line for this phone number; the !! fails the test if
        // no such line appeared.
        val code = Regex("OTP for \\+$phone: (\\d+)").find(sms.toString())!!.groupValues[1]
        val token = post("/api/users/auth/otp/verify", "{\"authRequestId\":\"$id\",\"code\":\"$code\"}")["bearerToken"].asString
        // Registration uses the bearer token returned by verify, and its reply is not checked.
        post("/api/users/auth/register", "{\"firstName\":\"Abebe\",\"lastName\":\"Kebede\"}", token)
    }

    /**
     * Sends a JSON POST synchronously and parses the reply body as an object. The Authorization
     * header is added only when a token is given, and an empty or non-object body throws, which
     * fails the test.
     */
    private fun post(path: String, body: String, token: String? = null): JsonObject {
        val req = Request.Builder().url(MedaServer.setting("meda.server") + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body))
        token?.let { req.header("Authorization", "Bearer $it") }
        return JsonParser.parseString(OkHttpClient().newCall(req.build()).execute().body()!!.string()).asJsonObject
    }

    /** MainActivity (its Kodein), the discovery page's nav host, and a row's topup action run through Helpers. */
    private fun open(action: topupAction = topupAction()): Airtime {
        // the start's route to the main shell is not built yet: the decider is kept on its first-run path
        app.getSharedPreferences("PrefsDefault", 0).edit().putString("bearerToken", "").commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Adds a full-screen FrameLayout carrying the discovery host's id on top of MainActivity's
        // views, to hold the NavHostFragment added below.
        activity.addContentView(FrameLayout(activity).apply { id = R.id.discoveryNavHost }, ViewGroup.LayoutParams(-1, -1))
        // the user as sign-in leaves it
        app.getSharedPreferences("PrefsDefault", 0).edit().putLong("preferredUsername", phone)
            .putString("firstName", "Abebe").putString("familyName", "Kebede").commit()
        host = NavHostFragment()
        // commitNow attaches the host synchronously, so its navController exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(R.id.discoveryNavHost, host).commitNow()
        val nav = host.navController
        // A blank Fragment acts as the start page. Its only action maps
        // action_discoveryPage_to_airtime to the airtime graph, so navigating by that id from the
        // start page reaches the airtime graph.
        val page = FragmentNavigator.Destination(nav.navigatorProvider.getNavigator(FragmentNavigator::class.java)).apply {
            // A freshly generated id cannot collide with the ids inside the inflated airtime
            // graph.
            id = View.generateViewId()
            className = Fragment::class.java.name
            putAction(R.id.action_discoveryPage_to_airtime, NavAction(R.id.airtime_nav))
        }
        nav.graph = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            addDestination(page)
            addDestination(nav.navInflater.inflate(R.navigation.airtime_nav))
            // Setting the graph navigates to the start page first, so the action is resolved from
            // there.
            startDestination = page.id
        }
        // Runs the action as a row would, then waits up to 20 s for Airtime to become the primary
        // fragment.
        Helpers.executeAction(activity, activity, action)
        settle { current() is Airtime }
        return current() as Airtime
    }

    /**
     * Returns the fragment the nav host is showing, which is null before any destination exists.
     */
    private fun current() = host.childFragmentManager.primaryNavigationFragment

    /**
     * Checks done up to seconds×10 times. Each round runs 100 ms of main-looper time and sleeps 10
     * ms of real time so that background threads such as HTTP replies can progress. If done is
     * still false after all rounds, the test fails with "not reached". Example: the default of 20
     * gives 200 rounds.
     */
    private fun settle(seconds: Long = 20, done: () -> Boolean) {
        repeat((seconds * 10).toInt()) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("not reached", done())
    }

    /**
     * Dispatches a single ACTION_UP at (0, 0), with no ACTION_DOWN before it, to the view.
     */
    private fun tap(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

    /**
     * Waits for the LithoView in amountsHolder, then reads its tree's root component by reflection
     * from the private mRoot field. NoYogaLithoView lets that tree be built without being laid
     * out.
     */
    private fun amounts(f: Airtime): BirrButtonList {
        val holder = f.requireView().findViewById<ViewGroup>(R.id.amountsHolder)
        settle { holder.childCount > 0 }
        val tree = (holder.getChildAt(0) as LithoView).componentTree!!
        return tree.javaClass.getDeclaredField("mRoot").apply { isAccessible = true }.get(tree) as BirrButtonList
    }

    /**
     * Reads a private field of the component by name. The cast to T is unchecked, so a wrong type
     * fails only where the value is used.
     */
    private fun <T> BirrButtonList.prop(name: String) =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** Chooses an amount as the button row's click does, and taps Buy: the gate opens. */
    private fun buy(f: Airtime, amount: Int): Intent {
        // Calls the row's choose handler directly, with the component's own choiceAction, because
        // the Litho buttons take no room on screen and cannot be hit.
        BirrButtonListSpec.onChoose(ComponentContext(activity), amount, amounts(f).prop("choiceAction"))
        tap(f.requireView().findViewById(R.id.buybutton))
        return opened()
    }

    private fun opened(): Intent {
        var started: Intent? = null
        // nextStartedActivityForResult removes the entry it returns, so the intent is kept in
        // started at the moment it is first seen.
        settle { shadowOf(activity).nextStartedActivityForResult?.intent?.also { started = it } != null }
        // Fails unless the started activity is the MedaPay gate.
        assertEquals(MedaPayActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    /** The gate's page: pays the bill at the stand-in (when asked) and calls the bridge, as its script does; the gate then finishes and goes. */
    private fun gate(intent: Intent, pay: Boolean) {
        // The gate is built from the captured intent and given a calling activity before setup, so
        // that its result has a caller.
        val controller = Robolectric.buildActivity(MedaPayActivity::class.java, intent)
        shadowOf(controller.get()).setCallingActivity(ComponentName(app, AppCompatActivity::class.java))
        val gate = controller.setup().get()
        // Gets the bridge object that the page's script would call, as registered on the WebView
        // under the name MedaPay.
        val bridge = shadowOf(gate.findViewById<WebViewSuite>(com.obmera.medapay.R.id.paymentGateway).webView)
            .getJavascriptInterface("MedaPay") as MedaPayWebInterface
        if (pay) {
            // Confirms payment at the server for the intent's referenceNumber and passes the
            // server's reply to onSuccess, as the page would. An unpaid run calls closeWindow
            // instead.
            val r = post("/medapay/v2/pay/confirm", "{\"ref\":\"${intent.getStringExtra("referenceNumber")}\",\"payer\":\"$phone\"}")
            assertEquals("SUCCESS", r["result"].asString)
            bridge.onSuccess(r.toString())
        } else bridge.closeWindow()
        // The gate is torn down before its result is delivered, as happens when it finishes and
        // the caller resumes.
        controller.pause().stop().destroy()
        // Delivers the gate's result code and data to MainActivity as the reply to that same
        // intent.
        shadowOf(activity).receiveResult(intent, shadowOf(gate).resultCode, shadowOf(gate).resultIntent)
    }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun screenListsTheStandInsAmountsWithTheMissingOnesOutOfStock() {
        // Seeds zero stock for 5, 10 and 100. In the expected list, available amounts are positive
        // and the others negative, such as 100 appearing as -100. The amounts 5 and 10 do not
        // appear at all.
        MedaServer.seed("{'airtime':{'5':0,'10':0,'100':0}}")
        assertEquals(listOf(25, 50, -100, -500, -1000, -1500), amounts(open()).prop<List<Number>>("amounts"))
    }

    @Test
    fun paidPurchaseOpensTheVoucherWithItsQrOnce() {
        // Buys 25 and pays it, after which the app moves on to the voucher screen.
        gate(buy(open(), 25), pay = true)
        settle { current() is AirtimeTicket }
        val ticket = current() as AirtimeTicket
        // Dashes are removed before counting, so the displayed number must hold 12 digits.
        val voucher = text(ticket, R.id.vouchernumberbig).replace("-", "")
        assertEquals(12, voucher.length)
        assertEquals("25.00", text(ticket, R.id.voucherdenomination))
        val qr = (ticket.requireView().findViewById<ImageView>(R.id.qrView).drawable as BitmapDrawable).bitmap
        // Reads the QR bitmap's pixels and decodes them with ZXing; the decoded text must carry
        // the same voucher digits.
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px))))
        assertEquals("AIR-TIME:PIN-NUMBER:$voucher;", read.text)
        // polling has stopped: no second voucher screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(R.id.airtimeTicket), host.navController.backStack.map { it.destination.id }.filter { it == R.id.airtimeTicket })
    }

    @Test
    fun cancelledOrUnpaidPurchaseLeavesNoVoucher() {
        val f = open()
        gate(buy(f, 10), pay = false)
        // After the gate is closed unpaid, the screen stays on Airtime and shows the retrieve
        // indicator.
        settle { f.requireView().findViewById<View>(R.id.askmedaforvoucher).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(current() is Airtime)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.retriveIndicator).visibility)
        // the poll's reply comes in and its next try waits; the user leaves as the toolbar's back does: the polling ends
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        host.navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun aRowsAmountOpensTheGateAgainBackFromTheVoucherAndClosingItUnpaidPolls() {
        // topupAction(25) carries an amount, so opening the screen starts the gate at once, and
        // opened catches that intent instead of buy.
        gate(open(topupAction(25)).let { opened() }, pay = true)
        settle { current() is AirtimeTicket }
        host.navController.popBackStack()
        settle { current() is Airtime }
        val f = current() as Airtime
        // Coming back from the voucher starts the gate again. This time it is closed unpaid, and
        // the screen goes on to poll.
        gate(opened(), pay = false)
        settle { f.requireView().findViewById<View>(R.id.retriveIndicator).visibility == View.VISIBLE }
        host.navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun historyListsPurchasesAndTheVoucherScreenCopiesSharesAndDials() {
        gate(buy(open(), 50), pay = true)
        settle { current() is AirtimeTicket }
        // A second open rebuilds the activity and nav host, and the history now lists the earlier
        // purchase as a single row.
        val f = open()
        val list = f.requireView().findViewById<ViewGroup>(R.id.historycontainerlist)
        settle { list.childCount == 1 }
        val pin = list.getChildAt(0).findViewById<TextView>(R.id.pin).text.toString()
        // The purchase shows as a debit of -50.00.
        assertEquals("-50.00", list.getChildAt(0).findViewById<TextView>(R.id.bramount).text.toString())
        tap(list.getChildAt(0))
        settle { current() is AirtimeTicket }
        val t = current() as AirtimeTicket
        // The row's pin text, less its "PIN: " prefix and its dashes, is the voucher that the
        // copy, share and dial actions must use.
        val voucher = pin.removePrefix("PIN: ").replace("-", "")
        // Permissions are granted up front so the dial and share paths are not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fun view(id: Int) = t.requireView().findViewById<View>(id)

        tap(view(R.id.copybutton))
        assertEquals(voucher, (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        tap(view(R.id.sharebutton))
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("*805*$voucher#"))
        tap(view(R.id.rechargeme))
        // Dialing uses ACTION_CALL, with # encoded as %23 in the tel URI.
        assertEquals(Intent.ACTION_CALL to Uri.parse("tel:*805*$voucher%23"), shadowOf(activity).nextStartedActivity.let { it.action to it.data })
        tap(view(R.id.rechargeanother))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.phoneNumberView).setText("0922000000")
        tap(dialog.findViewById(R.id.topup_topup_button))
        // Recharging another number inserts that number between the voucher and the #.
        assertEquals(Uri.parse("tel:*805*$voucher*0922000000%23"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun historyComesFromTheCacheWhenTheServerIsDown() {
        gate(buy(open(), 5), pay = true)
        settle { current() is AirtimeTicket }
        // Opening once while the server is up fills the history with one row.
        open().also { f -> settle { f.requireView().findViewById<ViewGroup>(R.id.historycontainerlist).childCount == 1 } }
        // With the server down, the screen shows NoInternet but still lists the earlier row. The
        // finally block restarts the server on the same port for later tests.
        MedaServer.stop()
        try {
            val f = open()
            settle { f.requireView().findViewById<View>(R.id.NoInternet).visibility == View.VISIBLE }
            assertEquals(1, f.requireView().findViewById<ViewGroup>(R.id.historycontainerlist).childCount)
        } finally {
            MedaServer.start(port)
        }
    }
}
