/*
 * Walks through sign-in in MainActivity against a local MedaServer: language and intro on first
 * run, then phone entry, code verification, registration and the main shell. The companion tees
 * stdout into sms so that lastCode can read the code the server prints, and points meda.server at
 * a free port for the class. Before each test, reset clears the server and the preferences behind
 * TransientUserStore and UserInfo. The helpers chain together: atPhone, requestCode, verify,
 * fillRegistration, and registered, which waits for the main nav graph. until runs the looper and
 * real time for up to ten seconds.
 */
package com.obmera.medachat.ui.auth

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.google.firebase.StandInStore
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.TransientUserStore
import com.obmera.medachat.persistence.UserInfo
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.MedaServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.time.Duration

/** Sign-in through MainActivity against the stand-in server: first run, phone, code, registration. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        private val sms = ByteArrayOutputStream() // the server prints each code, as an SMS carries it
        private val out = System.out
        /**
         * The earlier value of the property is kept so that stopServer can restore it or clear it.
         */
        private val server = System.getProperty("meda.server")

        @BeforeClass @JvmStatic
        fun startServer() {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            // A tee: every byte goes both to the real stdout and into sms. Autoflush is on, so
            // printed lines reach sms promptly.
            System.setOut(PrintStream(object : java.io.OutputStream() {
                override fun write(b: Int) { out.write(b); sms.write(b) }
            }, true))
            MedaServer.start(port)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            MedaServer.stop()
            System.setOut(out)
            // Restores the property as it was before the class ran, or removes it if it was unset.
            if (server == null) System.clearProperty("meda.server") else System.setProperty("meda.server", server)
        }
    }

    /**
     * A getter, so each use reads the current application instance.
     */
    private val app get() = MedaApplication.INSTANCE
    /**
     * Resolved lazily from the app's Kodein on first use, after Robolectric has created the
     * application.
     */
    private val store: TransientUserStore by lazy { val s: TransientUserStore by app.kodein.instance(); s }
    private val user: UserInfo by lazy { val u: UserInfo by app.kodein.instance(); u }
    private lateinit var a: ActivityController<MainActivity>
    private val act get() = a.get()

    @Before
    fun reset() {
        MedaServer.reset()
        // A fresh install: the stores are process-wide singletons that earlier tests' apps filled
        for (o in listOf<Any>(store, user)) {
            // Each store keeps its values behind a property delegate. This takes the first field
            // whose name ends in $delegate, reads that delegate's preferences field, and clears
            // those SharedPreferences.
            val d = o.javaClass.declaredFields.first { it.name.endsWith("\$delegate") }.apply { isAccessible = true }.get(o)
            (d.javaClass.getDeclaredField("preferences").apply { isAccessible = true }.get(d) as SharedPreferences).edit().clear().commit()
        }
        // The SIM reports "et", from which the phone screen fills in its country code, as the
        // first test checks.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("et")
    }

    /**
     * Runs the main looper and sleeps 10 ms until what returns true. After 10 s it throws, naming
     * the app and auth destinations where it stopped, or null if they cannot be read.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out at " + runCatching { act.resources.getResourceEntryName(appDest()) + "/" + authDest()?.let { act.resources.getResourceEntryName(it) } }.getOrNull() }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The !! throws if the app graph has no current destination; until's message guards against
     * that with runCatching.
     */
    private fun appDest() = act.findNavController(R.id.appNavHostFragment).currentDestination!!.id
    private fun authDest() = act.findNavController(R.id.authNavHost).currentDestination?.id
    /**
     * Waits for the view to exist before returning it, so callers can act on screens that are
     * still being built.
     */
    private fun <T : View> v(id: Int): T { until { act.findViewById<T>(id) != null }; return act.findViewById(id) }
    private fun text(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun click(id: Int) = v<View>(id).performClick()
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Returns the text of the latest dialog's message, and throws if that dialog is not a
     * MaterialDialog.
     */
    private fun message() = (dialog() as MaterialDialog).findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Opens the app at the phone screen, the intro already seen. */
    private fun atPhone(): ActivityController<MainActivity> {
        // Marking the intro as seen before opening skips it, so the app lands on the phone screen.
        store.onboardingVisited = true
        a = open()
        until { authDest() == R.id.phoneAuth }
        return a
    }

    private fun requestCode(phone: String = "911223344") {
        text(R.id.phoneNumber, phone)
        // Waits for the code screen to appear, which happens only once the request has gone
        // through.
        click(R.id.startAuth)
        until { authDest() == R.id.codeVerification }
    }

    /**
     * Takes the last five-digit code printed, so after a resend it returns the newest one.
     */
    private fun lastCode() = Regex("OTP for \\+\\d+: (\\d{5})").findAll(sms.toString()).last().groupValues[1]

    private fun verify(code: String = lastCode()) {
        text(R.id.verificationCode, code)
        click(R.id.verify)
    }

    private fun fillRegistration() {
        text(R.id.firstName, "Abebe")
        text(R.id.fatherName, "Kebede")
        text(R.id.city, "Addis Ababa")
        // The birthday dialog is accepted with its preset date, and gender takes the first list
        // item.
        click(R.id.birthday)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the picker hands its date on through the looper
        click(R.id.gender)
        ((dialog() as MaterialDialog).getListAdapter() as PlainListDialogAdapter).itemClicked(0)
    }

    private fun registered(): String {
        // Leaving the auth destination is not enough on its own: the new destination's parent must
        // also be main_nav.
        until { appDest() != R.id.auth }
        assertEquals(R.id.main_nav, act.findNavController(R.id.appNavHostFragment).currentDestination!!.parent!!.id)
        assertEquals("Abebe", user.firstName)
        // The !! fails the test if registration left no bearer token.
        return user.bearerToken!!
    }

    @Test
    fun firstRunChoosesLanguageThenIntroThenPhone() {
        a = open()
        // With nothing stored, the app starts at the language selector.
        until { appDest() == R.id.languageSelectorFragment }
        // Picks the first language entry, after which onboarding follows.
        v<LinearLayout>(R.id.languagesHolder).getChildAt(0).performClick()
        until { appDest() == R.id.onboarding }
        // Four taps on next, with an idle after each, take the intro through to the phone screen.
        repeat(4) { click(R.id.next); shadowOf(Looper.getMainLooper()).idle() }
        until { authDest() == R.id.phoneAuth }
        assertTrue(store.onboardingLanguageSelected && store.onboardingVisited)
        assertEquals("251", v<EditText>(R.id.countryCode).text.toString()) // from the SIM's "et"
    }

    @Test
    fun amharicFromTheSelectorUntilEnglishInTheLanguageSetting() {
        a = open()
        until { appDest() == R.id.languageSelectorFragment }
        // Picks the second language entry; the next assertions expect its strings on the intro,
        // the phone screen and the tabs.
        v<LinearLayout>(R.id.languagesHolder).getChildAt(1).performClick()
        until { appDest() == R.id.onboarding }
        assertEquals("ቀጣይ", v<TextView>(R.id.next).text.toString())
        repeat(4) { click(R.id.next); shadowOf(Looper.getMainLooper()).idle() }
        until { authDest() == R.id.phoneAuth }
        assertEquals("ስልክ ቁጥርዎ / ኮድ ላክ", "${act.title} / ${v<TextView>(R.id.startAuth).text}")
        requestCode(); verify()
        until { authDest() == R.id.registration }
        fillRegistration(); click(R.id.register); registered()
        // Lists the bottom navigation's titles, evaluated on each call so that it picks up the
        // language change.
        val tabs = { v<BottomNavigationView>(R.id.mainBottomNav).menu.let { m -> (0 until m.size()).joinToString { m.getItem(it).title } } }
        assertEquals("መነሻ, አገልግሎቶች, ሺ, ያስሱ, እኔ", tabs())
        v<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.setting
        shadowOf(Looper.getMainLooper()).idle()
        // Opens the language preference in the settings fragment, which is found through its list
        // container view.
        FragmentManager.findFragment<PreferenceFragmentCompat>(v(android.R.id.list_container)).findPreference<Preference>("pref_language")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing English retitles the screen at once, and the tabs are checked again after going
        // back.
        val language = FragmentManager.findFragment<PreferenceFragmentCompat>(v(android.R.id.list_container)).preferenceScreen
        (0 until language.preferenceCount).map { language.getPreference(it) }.first { it.title == "English" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Language", act.title)
        act.findNavController(R.id.appNavHostFragment).popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home, Services, Shi, Discover, Me", tabs())
    }

    @Test
    fun newUserRegistersWithoutPhoto() {
        atPhone(); requestCode(); verify()
        until { authDest() == R.id.registration }
        fillRegistration()
        click(R.id.register)
        registered()
        // The stored username is the country code 251 joined with the entered 911223344.
        assertEquals(251911223344, user.preferredUsername)
    }

    @Test
    fun newUserRegistersWithPhoto() {
        atPhone(); requestCode(); verify()
        until { authDest() == R.id.registration }
        fillRegistration()
        // Camera permission and mounted storage let the photo picker start. Its result is then
        // supplied as a real 20×20 JPEG file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        click(R.id.cardView)
        val jpeg = File.createTempFile("face", ".jpg").apply {
            outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The started intent is answered with RESULT_OK and the file's URI, as a picker would
        // return it.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        click(R.id.register)
        registered()
        // Downloads the uploaded picture by the user's medaId; a size over 100 bytes shows that a
        // real image was sent.
        val photo = java.net.URL(System.getProperty("meda.server") + "/api/users/upic/" + user.medaId).readBytes()
        assertTrue(photo.size > 100) // the JPEG the app made from the picked image
    }

    @Test
    fun existingUserGoesToMainShell() {
        atPhone(); requestCode(); verify()
        until { authDest() == R.id.registration }
        fillRegistration(); click(R.id.register); registered()
        // The first activity is torn down and the token blanked, so the next launch goes back to
        // sign-in.
        a.pause().stop().destroy()
        user.bearerToken = ""
        atPhone(); requestCode(); verify()
        // A known user skips registration after verify.
        until { appDest() != R.id.auth }
        assertEquals("Abebe", user.firstName)
        // signed in, the device holds one sync account: the user's
        val accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.meda_account_type))
        assertEquals(listOf("${user.medaId}"), accounts.map { it.name })
    }

    @Test
    fun wrongCodeAndEmptyNameAreRefused() {
        atPhone(); requestCode()
        // Chooses a code that is certain to differ from the one sent.
        verify(if (lastCode() == "00000") "11111" else "00000")
        until { (dialog() as? MaterialDialog)?.isShowing == true }
        assertEquals(act.getString(R.string.codeVerificationCodeInvalidMessage), message())
        dialog().dismiss()
        verify()
        until { authDest() == R.id.registration }
        click(R.id.register)
        // Registering with no first name sets an error on the field and stays on the registration
        // screen.
        assertEquals(act.getString(R.string.registrationEmptyFirstNameMessage), v<TextInputLayout>(R.id.firstNameInput).error)
        assertEquals(R.id.registration, authDest())
    }

    @Test
    fun countryPickerReturnsACountry() {
        atPhone()
        click(R.id.countryCode)
        val started = shadowOf(act).nextStartedActivityForResult
        // Runs the picker with the intent MainActivity started, picks the KE row and returns its
        // result, so the country code becomes 254.
        val picker = Robolectric.buildActivity(CountryPickerActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.countriesList)
        val kenya = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.obmera.medachat.utils.country.Country).shortName == "KE" }
        list.performItemClick(null, kenya, 0)
        assertTrue(picker.isFinishing)
        shadowOf(act).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("254", v<EditText>(R.id.countryCode).text.toString())
    }

    @Test
    fun resendWaitsForTheTimerAndExpiredCodeGoesBackToPhone() {
        atPhone(); requestCode()
        val first = store.verificationRequestedTime
        // The first resend click comes while the countdown runs. After 61 s of looper time the
        // label shows the plain resend text again, and a click then makes a new request, which
        // changes verificationRequestedTime.
        assertTrue(v<TextView>(R.id.resendCode).text.contains("(0:"))
        click(R.id.resendCode)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(act.getString(R.string.codeVerificationResendCode), v<TextView>(R.id.resendCode).text.toString())
        click(R.id.resendCode)
        until { store.verificationRequestedTime != first }
        // With meda.otp.ttl at 0, the verify is refused as expired, and the 5 ms sleep makes sure
        // time has passed. Confirming the expired dialog requests a code again for the stored
        // number.
        System.setProperty("meda.otp.ttl", "0")
        try {
            click(R.id.wrongPhoneNumber)
            until { authDest() == R.id.phoneAuth }
            requestCode()
            Thread.sleep(5)
            verify()
            until { (dialog() as? MaterialDialog)?.isShowing == true }
            assertEquals(act.getString(R.string.codeVerificationCodeExpiredMessage), message())
            (dialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            until { authDest() == R.id.codeVerification && store.phoneNumber == 251911223344 } // number prefilled and sent again
        } finally {
            System.clearProperty("meda.otp.ttl")
        }
    }

    @Test
    fun abroadTenDigitNumberGetsACodeAndItsExpiryGoesBackToPhone() {
        // International support is switched on so that a non-Ethiopian number is accepted, and it
        // is switched off again in finally.
        StandInStore.put("database/Auth/international_support", true)
        System.setProperty("meda.otp.ttl", "0")
        try {
            atPhone()
            text(R.id.countryCode, "91")
            requestCode("9876543210")
            // Country code 91 joined with the ten digits gives 919876543210.
            assertEquals(919876543210, store.phoneNumber)
            Thread.sleep(5)
            verify()
            until { (dialog() as? MaterialDialog)?.isShowing == true }
            (dialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            until { authDest() == R.id.phoneAuth }
        } finally {
            System.clearProperty("meda.otp.ttl")
            StandInStore.put("database/Auth/international_support", false)
        }
    }

    @Test
    fun pendingRequestIsReusedForTenMinutes() {
        store.authRequestId = "pending"
        // A request nine minutes old is resumed at the code screen, while one eleven minutes old
        // sends the app to the phone screen instead.
        store.verificationRequestedTime = System.currentTimeMillis() - 9 * 60_000
        store.onboardingVisited = true
        a = open()
        until { authDest() == R.id.codeVerification }
        a.pause().stop().destroy()
        store.verificationRequestedTime = System.currentTimeMillis() - 11 * 60_000
        atPhone()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.phoneAuth, authDest())
    }

    @Test
    fun storedRegistrationTokenResumesRegistrationAnd401GoesBackToPhone() {
        // A stored registration token opens the app straight at registration. The server refuses
        // the token, the expired dialog appears, and confirming it clears the token and returns to
        // the phone screen.
        store.registrationBearerToken = "not-a-token"
        store.countryName = "Ethiopia"
        store.onboardingVisited = true
        a = open()
        until { authDest() == R.id.registration }
        fillRegistration()
        click(R.id.register)
        until { (dialog() as? MaterialDialog)?.isShowing == true }
        assertEquals(act.getString(R.string.codeVerificationCodeExpiredMessage), message())
        (dialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        until { authDest() == R.id.phoneAuth }
        assertEquals("", store.registrationBearerToken)
    }
}
