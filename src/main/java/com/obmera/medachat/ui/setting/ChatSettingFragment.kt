package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.view.View
import androidx.preference.SwitchPreferenceCompat
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ChatSettingFragment: BasePreferenceFragment() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }

    override val preferenceId: Int = R.xml.chat_preference

    private val mViewModel by instance<SettingViewModel>()

    fun binds() {
        preferenceScreen
        findPreference<SwitchPreferenceCompat>("app.preference.chat.sendByEnter")?.setOnPreferenceChangeListener { preference, newValue ->
            mViewModel.setPreference(preference.key, newValue)
            // Returning true accepts the change, so the switch saves and shows the new value.
            true
        }
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.chatSettingFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }
}
