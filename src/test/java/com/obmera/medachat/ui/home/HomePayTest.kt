package com.obmera.medachat.ui.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.net.Uri
import android.view.View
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
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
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
        val rq = Request.Builder().url(MedaServer.url(base) + path).header("X-API-Key", "airtime-dev-key")
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        token?.let { rq.header("Authorization", "Bearer $it") }
        return JsonParser.parseString(OkHttpClient().newCall(rq.build()).execute().body()!!.string()).asJsonObject
    }

    private fun json(vararg kv: Pair<String, Any>) = JsonObject().apply {
        kv.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /** Registers [phone] on the stand-in server; returns its medaId. Signs in when [signIn]. */
    private fun register(phone: Long, name: String, signIn: Boolean = true): Int {
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        val id = try { post("users/auth/otp/requests", json("phoneNumber" to phone))["authRequestId"].asString } finally { System.setOut(out) }
        val code = Regex("OTP for \\+$phone: (\\d+)").find(printed.toString())!!.groupValues[1]
        val reg = post("users/auth/otp/verify", json("authRequestId" to id, "code" to code))["bearerToken"].asString
        val token = post("users/auth/register", json("firstName" to name, "lastName" to "Test"), reg)["bearerToken"].asString
        val medaId = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).asJsonObject["sub"].asInt
        if (signIn) UserInfo.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE)).apply {
            bearerToken = token; this.medaId = medaId; compatId = medaId; legacyId = 0
            firstName = name; familyName = "Test"; preferredUsername = phone
        }
        return medaId
    }

    private fun shell(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun press(a: MainActivity, vararg keys: Int) = keys.forEach {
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
        assertEquals("1,234.50", shown(a))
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
        assertTrue(text, text.startsWith("Click the link below to share 40.0 Birr to Abebe Test"))
    }
}
