package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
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
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.school.Stage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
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
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein); import(updaterKodeinModule) }
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.appNavHostFragment })
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.appNavHostFragment, Class.forName(intent.getStringExtra("screen")!!).newInstance() as Fragment).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {
    private val user get() = MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>()

    @Before fun up() { MedaServer.start(Stage.PORT); Stage.signIn(251911000001) }
    @After fun down() = MedaServer.stop()

    private fun open(screen: Class<*>) = Robolectric.buildActivity(SettingHost::class.java,
        android.content.Intent(MedaApplication.INSTANCE, SettingHost::class.java).putExtra("screen", screen.name)).setup()

    private fun pref(a: androidx.fragment.app.FragmentActivity, key: String): Preference =
        (a.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as PreferenceFragmentCompat).findPreference(key)!!

    @Test
    fun choosingALanguageRecreatesTheActivityInIt() {
        val c = open(LanguageSettingFragment::class.java)
        val before = c.get()
        val screen = (before.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as PreferenceFragmentCompat).preferenceScreen
        (0 until screen.preferenceCount).map { screen.getPreference(it) }.first { it.summary == "Amharic" }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("am", LocaleHelper.getLanguage())
        val after = c.get()
        assertNotSame(before, after)
        assertEquals("am", after.resources.configuration.locales[0].language)
    }

    @Test
    fun developerScreenOpensTheMiniAppHostWithTheModuleAndUser() {
        val a = open(AboutSettingFragment::class.java).get()
        pref(a, "pref_developer_screen").performClick()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getInputField().setText("shi")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MegaDeveloperActivity::class.java.name, started.component!!.className)
        assertEquals("shi", started.getStringExtra("main_component_name"))
        assertEquals("Abebe", (started.getSerializableExtra("ext") as Map<*, *>)["firstName"])
    }
}
