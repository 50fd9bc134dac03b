package com.obmera.medachat.ui.school

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.obmera.medabase.base.view.activity.InjectionActivity
import com.obmera.medachat.ui.updater.updaterKodeinModule
import org.kodein.di.Kodein
import androidx.navigation.fragment.NavHostFragment
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.ui.WebViewSuite
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MedaServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** The discovery page's nav host, holding one of this part's graphs, in an activity with MainActivity's Kodein. */
class Host : InjectionActivity() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(updaterKodeinModule)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.discoveryNavHost })
        val host = NavHostFragment.create(intent.getIntExtra("graph", 0), intent.extras)
        supportFragmentManager.beginTransaction().add(R.id.discoveryNavHost, host).setPrimaryNavigationFragment(host).commitNow()
    }
}

/** The stand-in server, a signed-in user, and the steps a test plays (taps, the gate's page). */
object Stage {
    // a free port per JVM, so builds running side by side do not collide
    val PORT = java.net.ServerSocket(0).use { it.localPort }
    val server = "http://127.0.0.1:$PORT"
    private val http = OkHttpClient()

    init {
        props()
    }

    /** Points the app at this server (other tests point it elsewhere, so each sign-in sets it again). */
    private fun props() {
        System.setProperty("meda.server", server)
        System.setProperty("meda.pay.initialBalance", "10000")
    }

    fun post(path: String, body: String?, token: String? = null): JSONObject {
        val b = Request.Builder().url(server + path).header("X-API-Key", MedaServer.setting("meda.schoolApiKey"))
        body?.let { b.post(RequestBody.create(MediaType.parse("application/json"), it)) }
        token?.let { b.header("Authorization", "Bearer $it") }
        return JSONObject(http.newCall(b.build()).execute().body()!!.string())
    }

    /** Buys and pays tickets on the server; returns the first verification code. */
    fun buyTicket(phone: Long, type: String, count: Int): String {
        val p = post("/school/dev/events/purchase", """{"userName":"Abebe Kebede","accountNumber":"$phone","amount":$count,"ticketType":"$type","eventId":"EV-0001"}""")
        post("/medapay/v2/pay/confirm", """{"ref":"${p.getString("referenceNumber")}","payer":"$phone"}""")
        return post("/school/dev/events/tickets/${p.getString("ticketCode")}", null).getJSONObject("result")
            .getJSONArray("ticket_verification_codes").getJSONObject(0).getString("verification_code")
    }

    /** Signs [phone] in through the server's OTP and registration and stores the user as the app does. */
    fun signIn(phone: Long) {
        props()
        MedaServer.reset()
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        val id = try { post("/api/users/auth/otp/requests", """{"phoneNumber":$phone}""").getString("authRequestId") } finally { System.setOut(stdout) }
        val code = Regex("OTP for \\+$phone: (\\d+)").find(out.toString())!!.groupValues[1]
        val reg = post("/api/users/auth/otp/verify", """{"authRequestId":"$id","code":"$code"}""").getString("bearerToken")
        val token = post("/api/users/auth/register", """{"firstName":"Abebe","lastName":"Kebede"}""", reg).getString("bearerToken")
        MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>().apply {
            bearerToken = token; firstName = "Abebe"; familyName = "Kebede"; preferredUsername = phone
        }
    }

    fun open(graph: Int, args: Bundle = Bundle()): Host =
        Robolectric.buildActivity(Host::class.java, Intent(RuntimeEnvironment.getApplication(), Host::class.java)
            .putExtras(args).putExtra("graph", graph)).setup().get()

    fun tap(v: View) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Runs the main looper until [done] holds (HTTP replies come from other threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Opens the gate the activity started, pays its bill on the server as the page does (or closes the gate), and returns the result. */
    fun payAtGate(from: Activity, phone: Long, pay: Boolean = true) {
        val started = shadowOf(from).nextStartedActivityForResult
        // started for a result: the gate answers 360 only to a calling activity
        val gate = Robolectric.buildActivity(MedaPayActivity::class.java, started.intent)
            .also { shadowOf(it.get()).setCallingActivity(from.componentName) }.setup().get()
        val ref = started.intent.getStringExtra("referenceNumber")
        val web = gate.findViewById<WebViewSuite>(com.obmera.medapay.R.id.paymentGateway)!!.webView
        val bridge = shadowOf(web).getJavascriptInterface("MedaPay") as MedaPayWebInterface
        if (pay) bridge.onSuccess(post("/medapay/v2/pay/confirm", """{"ref":"$ref","payer":"$phone"}""").toString()) else bridge.closeWindow()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(from).receiveResult(started.intent, shadowOf(gate).resultCode, shadowOf(gate).resultIntent)
    }
}
