/*
 * Calls the app's React Native modules and view managers directly, as JavaScript would, against a
 * real MegaPlayerActivity made current on a ReactApplicationContext. Effects are read back through
 * Robolectric shadows: started intents, requested permissions, scheduled alarms, fragments and
 * window flags. Module methods the test cannot see at compile time are reached by reflection.
 * RecordingPromise and the proxy helper build dynamic-proxy Promise, CatalystInstance and
 * event-emitter objects that record what they receive.
 */
package com.calravan.modules

import android.Manifest
import android.app.AlarmManager
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import com.calravan.R
import com.calravan.core.MegaPlayerActivity
import com.calravan.modules.modal.MedaModalPackage
import com.calravan.modules.particles.RCParticleViewPackage
import com.calravan.modules.util.MegaUser
import com.calravan.modules.util.UtilModule
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.fenvino.megapayment.MegaPaymentModule
import com.fenvino.megapayment.MegaPaymentPackage
import com.obmera.medapay.MedaPayActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.obmera.megaextras.MegaExtraPackage
import com.obmera.megapermissions.MegaPermissionsPackage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy

/** Records what a native module answers through a JS promise. */
class RecordingPromise {
    /**
     * Every call on the promise appends the method name and first argument. A resolve(true) is
     * stored as "resolve" to true, and a reject shows up under its own name.
     */
    val calls = mutableListOf<Pair<String, Any?>>()
    /**
     * The handler returns null for every method, which is all a void method needs.
     */
    val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
        calls.add(m.name to args?.firstOrNull()); null
    } as Promise
}

/** The native modules as a mini-app's JavaScript calls them, with the player as current activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NativeModulesTest {
    private lateinit var player: MegaPlayerActivity
    private lateinit var context: ReactApplicationContext
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The intent carries the app_path, main_component_name and ext extras the player is
        // launched with, pointing at an empty game folder.
        val dir = File(app.filesDir, "game").apply { mkdirs() }
        val intent = Intent().putExtra("app_path", dir.path).putExtra("main_component_name", "game").putExtra("ext", "")
        player = Robolectric.buildActivity(MegaPlayerActivity::class.java, intent).setup().get()
        context = ReactApplicationContext(app)
        // onHostResume makes the player the context's current activity, which the modules use to
        // start intents and ask for permissions.
        context.onHostResume(player)
    }

    private fun dialog(): DialogFragment {
        // Showing a DialogFragment commits asynchronously, so the main looper is drained before
        // the lookup by its MedaModal tag.
        shadowOf(Looper.getMainLooper()).idle()
        return player.fragmentManager.findFragmentByTag("MedaModal") as DialogFragment
    }

    @Test
    fun utilOpensCalendarSharesUserGoesFullscreenAndSetsTimer() {
        val util = UtilModule(context)
        // JS numbers arrive as doubles. A begin of 1.7e12 must come out as the long 1700000000000
        // in the calendar insert intent.
        util.addEvent(JavaOnlyMap.of("title", "Final", "description", "Shi", "begin", 1.7e12, "end", 1.7000036e12))
        val insert = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(1700000000000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals("Final", insert.getStringExtra(CalendarContract.Events.TITLE))

        // The email getUser reports is derived from the phone number set on the shared MegaUser.
        MegaUser.creator().phoneNumber = "0911000000"
        var json = ""
        util.getUser(Callback { json = it[0] as String })
        assertEquals("0911000000@mail.example", JSONObject(json).getString("email"))

        // The test checks only the window: layout-fullscreen flag set and sensor portrait
        // requested.
        util.showNotification("b")
        assertTrue(player.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.requestedOrientation)

        // The trigger time is bounded by clocks read before and after the call. So startTimer with
        // 1 must schedule 1000 ms ahead, with an operation carrying the MY_INTENT action.
        val before = System.currentTimeMillis()
        util.startTimer("b", 1)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals("MY_INTENT", shadowOf(alarm.operation).savedIntent.action)
        assertTrue(alarm.triggerAtMs in before + 1000..System.currentTimeMillis() + 1000)
    }

    @Test
    fun medamodalShowsScoreAndNoticeDialogs() {
        // The package yields exactly one module. Its methods are called reflectively because only
        // the NativeModule type is visible here.
        val modal = MedaModalPackage().createNativeModules(context).single()
        assertEquals("medamodal", modal.name)
        // Int::class.java is the primitive int class, which the method signature needs; the same
        // holds for Boolean below.
        modal.javaClass.getMethod("showModal", Int::class.java).invoke(modal, 7)
        val score = dialog()
        // The score dialog shows the count passed to showModal followed by fixed text.
        assertEquals("7 ትክክል መልስ", score.view!!.findViewById<TextView>(R.id.modal_correct_answers)!!.text.toString())
        score.view!!.findViewById<View>(R.id.shareHighScore)!!.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).nextStartedActivityForResult.intent.action)
        score.view!!.findViewById<View>(R.id.closeModal)!!.performClick()

        // Each notice dialog is removed at once, so the next lookup by the shared tag finds the
        // new dialog rather than the old one.
        for (show in listOf("showLateModal", "showEliminateModal", "showSavedModal")) {
            modal.javaClass.getMethod(show).invoke(modal)
            assertTrue(show, dialog().dialog!!.isShowing)
            player.fragmentManager.beginTransaction().remove(dialog()).commitNow()
        }

        val toggle = modal.javaClass.getMethod("toggleInternetDisconnectedModal", Boolean::class.java)
        toggle.invoke(modal, true)
        val offline = dialog()
        assertTrue(offline.dialog!!.isShowing)
        // Passing false dismisses the offline dialog. Once the looper drains, the fragment is no
        // longer added.
        toggle.invoke(modal, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(offline.isAdded)
    }

    @Test
    fun particleViewStartsItsAnimation() {
        val manager = RCParticleViewPackage().createViewManagers(context).single()
        assertEquals("ParticleView", manager.name)
        // start=true is applied as a prop at creation. The view is attached before checking, and
        // isRunning is read through getDeclaredMethod with accessibility forced.
        val view = manager.createView(ThemedReactContext(context, player), ReactStylesDiffMap(JavaOnlyMap.of("start", true)), null, null)!!
        player.addContentView(view, android.view.ViewGroup.LayoutParams(100, 100))
        val running = view.javaClass.getDeclaredMethod("isRunning").apply { isAccessible = true }
        assertTrue(running.invoke(view) as Boolean)
    }

    @Test
    fun megaPaymentStartsTheGateAndMapsItsResult() {
        val events = mutableListOf<Any?>()
        // emit's first argument is the event name and its second the payload, so only payloads are
        // collected.
        val emitter = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { args -> events.add(args!![1]) }
        // The instance proxy returns the recording emitter when asked for the emitter class, and a
        // ReactQueueConfiguration proxy that answers null to anything else. Events can then be
        // emitted without a running JS engine.
        context.initializeWithInstance(proxy(CatalystInstance::class.java) { args ->
            if (args?.firstOrNull() == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) emitter
            else proxy(ReactQueueConfiguration::class.java) { null }
        })
        val payment = MegaPaymentPackage().createNativeModules(context).single() as MegaPaymentModule
        // Here medaUUID and amount are strings, whereas makePayment below passes medaUUID as a
        // number.
        payment.pay(JavaOnlyMap.of("merchantID", "M-1", "amount", "12.50", "medaUUID", "12"))
        val gate = shadowOf(player).nextStartedActivityForResult
        assertEquals(MedaPayActivity::class.java.name, gate.intent.component!!.className)
        assertEquals(360, gate.requestCode)
        assertEquals("M-1", gate.intent.getStringExtra("merchantID"))
        assertFalse(gate.intent.getBooleanExtra("isInHouse", true))

        // Only the merchantID reaching the started intent is checked; the two trailing arguments
        // are passed as null.
        payment.makePayment(JavaOnlyMap.of("medaUUID", 12, "merchantID", "M-2", "amount", "12.50", "paymentLabel", "Quiz",
            "paymentAction", "01", "metaData", "m", "additionalInfo", JavaOnlyArray.of("a")), null, null)
        assertEquals("M-2", shadowOf(player).nextStartedActivityForResult.intent.getStringExtra("merchantID"))

        val outcome = mutableListOf<String>()
        // The reference number travels as an intent extra, and the two callbacks wait for the
        // activity result.
        payment.makeBillPayment("REF-1", Callback { outcome.add("ok") }, Callback { outcome.add("error") })
        assertEquals("REF-1", shadowOf(player).nextStartedActivityForResult.intent.getStringExtra("referenceNumber"))
        // Result code 360, equal to the request code, delivers SUCCESS and then PIN_ERROR. The
        // first calls the success callback and the second the error callback, and each result is
        // emitted as an event.
        for (result in listOf("SUCCESS", "PIN_ERROR")) {
            context.onActivityResult(player, 360, 360, Intent().putExtra("result", result))
        }
        // RESULT_CANCELED is ignored even with a SUCCESS extra: no callback fires and no third
        // event appears.
        context.onActivityResult(player, 360, android.app.Activity.RESULT_CANCELED, Intent().putExtra("result", "SUCCESS"))
        assertEquals(listOf("ok", "error"), outcome)
        assertEquals("SUCCESS", (events.first() as ReadableMap).getString("result"))
        assertEquals(2, events.size)
        // the bridge takes a callback once: a second success leaves the used one alone
        context.onActivityResult(player, 360, 360, Intent().putExtra("result", "SUCCESS"))
        assertEquals(listOf("ok", "error"), outcome)
    }

    /**
     * Wraps a lambda as a dynamic proxy of an interface, so every method gets the lambda's answer
     * whatever its name. args is null for no-argument calls.
     */
    private fun <T> proxy(type: Class<T>, answer: (Array<Any?>?) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, args -> answer(args) })

    @Test
    fun phoneCallAsksPermissionThenDialsThroughThePlayer() {
        // Picks the module named MegaPhoneCall from those the package creates.
        val call = MegaExtraPackage().createNativeModules(context).first { it.name == "MegaPhoneCall" }
        call.javaClass.getMethod("call", String::class.java).invoke(call, "0911 22")
        val asked = shadowOf(player).lastRequestedPermission
        // The call module first asks for a permission with request code 101. Granting it through
        // the player's result callback is what triggers the dial.
        assertEquals(101, asked.requestCode)
        player.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        // The number is URI-encoded, so the space becomes %20 in the tel: data.
        assertEquals("tel:0911%2022", dial.dataString)
    }

    @Test
    fun permissionsModuleChecksAndRequestsThroughThePlayer() {
        val permissions = MegaPermissionsPackage().createNativeModules(context).single()
        assertEquals("MegaPermissions", permissions.name)
        val check = RecordingPromise()
        permissions.javaClass.getMethod("check", String::class.java, Promise::class.java).invoke(permissions, Manifest.permission.CAMERA, check.promise)
        // Nothing is granted in a fresh Robolectric app, so check resolves false.
        assertEquals("resolve" to false, check.calls.single())

        val request = RecordingPromise()
        permissions.javaClass.getMethod("request", String::class.java, Promise::class.java).invoke(permissions, Manifest.permission.CAMERA, request.promise)
        val asked = shadowOf(player).lastRequestedPermission
        // The grant is never applied to the app, so request asks through the player. Feeding
        // PERMISSION_GRANTED back resolves the promise true, exactly once.
        player.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("resolve" to true, request.calls.single())
    }
}
