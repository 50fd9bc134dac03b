/*
 * Robolectric tests of the settings area, signed in through `Stage` against `MedaServer` on its
 * shared port. `SettingHost` builds one settings fragment named by class; `main`, `settings` and
 * `shown` instead walk the real `MainActivity` and its nav host. `freshUser` clears the
 * process-wide user holders after every test, so the next application instance rebuilds them from
 * its own preferences. The tests cover tab navigation, invites, logout, server-stored chat
 * settings, typed preference saving, language switching and the developer screen.
 */
package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.navigation.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.calravan.core.MegaDeveloperActivity
import com.obmera.medabase.base.view.activity.InjectionActivity
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.TransientUserStore
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.school.Stage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import androidx.navigation.fragment.NavHostFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.direct
import com.obmera.medachat.ui.updater.updaterKodeinModule
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.MedaServer

/** A settings screen in an activity with the app's Kodein, as the nav host holds it. */
class SettingHost : InjectionActivity() {
    /**
     * Extends the application's Kodein and adds the updater module, as `Host` does.
     */
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein); import(updaterKodeinModule) }
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.appNavHostFragment })
        // The fragment is added only on first creation. After the language test recreates the
        // activity, the fragment manager restores it, and adding it again would stack a second
        // one. `Class.forName(...).newInstance()` needs a public no-argument constructor.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.appNavHostFragment, Class.forName(intent.getStringExtra("screen")!!).newInstance() as Fragment).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {
    /**
     * Reading `Stage.server` runs `Stage`'s initializer, which sets the server system properties
     * before any application code reads them.
     */
    companion object {
        // the app's Retrofit is built in MedaApplication.onCreate, before @Before
        @JvmStatic @BeforeClass fun server() { Stage.server; freshUser() }

        // the user's holders are process-wide: empty them, so the next test's application makes them over its own preferences
        fun freshUser() = SingletonHolderSingleArg::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .let { f -> listOf(UserInfo, TransientUserStore).forEach { f.set(it, null) } }
    }

    /**
     * A getter, so each read resolves `UserInfo` from the current application after `freshUser`
     * has cleared the holders.
     */
    private val user get() = MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>()

    /**
     * The order matters: the server must run before `signIn`, and `jid` is set after sign-in has
     * stored the user.
     */
    @Before fun up() { MedaServer.start(Stage.PORT); Stage.signIn(251911000001); user.jid = "251911000001@im.chat.example" }
    /**
     * Stops the server and empties the user holders so no state leaks into the next test.
     */
    @After fun down() { MedaServer.stop(); freshUser() }

    /**
     * Returns the controller rather than the activity, so a test can call `get()` again after a
     * recreation.
     */
    private fun open(screen: Class<*>) = Robolectric.buildActivity(SettingHost::class.java,
        android.content.Intent(MedaApplication.INSTANCE, SettingHost::class.java).putExtra("screen", screen.name)).setup()

    /**
     * The `!!` fails the test at once when `key` is not on that screen.
     */
    private fun pref(a: androidx.fragment.app.FragmentActivity, key: String): Preference =
        (a.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as PreferenceFragmentCompat).findPreference(key)!!

    /** The main screen of a signed-in user, as the launcher opens it. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    /**
     * The nav host's primary navigation fragment is the destination currently shown.
     */
    private fun shown(a: androidx.fragment.app.FragmentActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** The settings tab, as a tap on the bottom bar opens it. */
    private fun settings(a: MainActivity): SettingFragment {
        // Setting `selectedItemId` navigates as a tap does; idling the looper lets the transaction
        // finish.
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.setting
        ShadowLooper.idleMainLooper()
        // `FragmentManager.findFragment` walks up from the preference list container to the
        // fragment that owns it.
        return FragmentManager.findFragment(a.findViewById(android.R.id.list_container))
    }

    @Test
    fun settingsShowTheUserAndOpenEachScreen() {
        val a = main()
        // The header row is expected to show the first and family names that `signIn` stored.
        assertEquals("Abebe Kebede", settings(a).listView.findViewById<TextView>(R.id.name).text.toString())
        val nav = a.findNavController(R.id.appNavHostFragment)
        // Each preference key is paired with the destination id its click should reach.
        for ((key, screen) in listOf("pref_account" to R.id.accountSettingFragment, "pref_notifications" to R.id.notificationSettingFragment,
                "pref_chat" to R.id.chatSettingFragment, "pref_language" to R.id.languageSettingFragment, "pref_about" to R.id.aboutSettingFragment)) {
            // `settings(a)` is called again every round, because popping the back stack brings the
            // tab back.
            settings(a).findPreference<Preference>(key)!!.performClick()
            ShadowLooper.idleMainLooper()
            // The key is the assertion message, so a failure names the preference.
            assertEquals(key, screen, nav.currentDestination!!.id)
            nav.popBackStack()
            ShadowLooper.idleMainLooper()
        }
        settings(a).findPreference<Preference>("pref_invite")!!.performClick()
        // The started activity is a chooser; the share intent itself sits in its `EXTRA_INTENT`.
        val invite = shadowOf(a).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("Join me on Meda: https://invite.example/dl", invite.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }

    @Test
    fun logoutResetsTheUserAndReturnsToSignIn() {
        val a = main()
        // Logout lives on the account screen, so that screen is opened first and its fragment
        // found through `shown`.
        settings(a).findPreference<Preference>("pref_account")!!.performClick()
        ShadowLooper.idleMainLooper()
        (shown(a) as PreferenceFragmentCompat).findPreference<Preference>("pref_logout")!!.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming clears the token to an empty string, and the app is expected to land on the
        // language selector.
        assertEquals("", user.bearerToken)
        assertEquals(R.id.languageSelectorFragment, a.findNavController(R.id.appNavHostFragment).currentDestination!!.id)
    }

    @Test
    fun chatSettingIsSavedToTheServerAndReadBack() {
        val key = "app.preference.chat.sendByEnter"
        // The click toggles the switch and sends it to the server; the local preferences are then
        // cleared, so only a read from the server can make the value true again.
        pref(open(ChatSettingFragment::class.java).get(), key).performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(MedaApplication.INSTANCE)
        prefs.edit().clear().commit()
        // asks the server again until the switch's PUT has landed
        Stage.waitFor { SettingUtil.init(MedaApplication.INSTANCE, MedaApplication.INSTANCE.kodein.direct.instance()); prefs.getBoolean(key, false) }
    }

    @Test
    fun serverSettingsAreStoredByTheirType() {
        // An empty array is saved first, so an empty list must not break the next save.
        SettingUtil.savePreferences("[]")
        SettingUtil.savePreferences("""[{"key":"i","value":5},{"key":"l","value":10000000000},{"key":"d","value":1.5},
            {"key":"s","value":"x"},{"key":"b","value":true},{"key":"n","value":null},{"key":"o","value":{}}]""")
        // Each JSON type is expected to be stored as its own kind: a number above the `Int` range
        // such as 10000000000 as a `Long`, and 1.5 as a double.
        assertEquals(5, SettingUtil.getPreference("i", 0))
        assertEquals(10000000000L, SettingUtil.getPreference("l", 0L))
        assertEquals(1.5, SettingUtil.getPreference("d", 0.0), 0.0)
        assertEquals("x", SettingUtil.getPreference("s", ""))
        assertEquals(true, SettingUtil.getPreference("b", false))
        val prefs = PreferenceManager.getDefaultSharedPreferences(MedaApplication.INSTANCE)
        // `null` and object values are expected not to be stored at all.
        assertEquals(false, prefs.contains("n") || prefs.contains("o"))
    }

    @Test
    fun choosingALanguageRecreatesTheActivityInIt() {
        // The controller is kept so `c.get()` can return the recreated activity later.
        val c = open(LanguageSettingFragment::class.java)
        val before = c.get()
        val screen = (before.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as PreferenceFragmentCompat).preferenceScreen
        (0 until screen.preferenceCount).map { screen.getPreference(it) }.first { it.summary == "Amharic" }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("am", LocaleHelper.getLanguage())
        val after = c.get()
        // A different instance shows the activity was recreated rather than updated in place.
        assertNotSame(before, after)
        assertEquals("am", after.resources.configuration.locales[0].language)
    }

    @Test
    fun developerScreenOpensTheMiniAppHostWithTheModuleAndUser() {
        // In the about screen, the developer entry opens an input dialog for a module name.
        val a = open(AboutSettingFragment::class.java).get()
        pref(a, "pref_developer_screen").performClick()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getInputField().setText("shi")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MegaDeveloperActivity::class.java.name, started.component!!.className)
        assertEquals("shi", started.getStringExtra("main_component_name"))
        // The user's details travel as a serializable map under "ext"; the first name comes from
        // `signIn`.
        assertEquals("Abebe", (started.getSerializableExtra("ext") as Map<*, *>)["firstName"])
    }
}
