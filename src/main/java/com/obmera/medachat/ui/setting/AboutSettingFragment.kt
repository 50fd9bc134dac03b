/*
 * Preference screen that shows a fixed build version and offers a developer dialog for launching a
 * mini-app by module name. Its dependencies come from a lazily built Kodein container that extends
 * the parent one with the setting and auth modules, and the view model is resolved from it. After
 * the view is created, binds wires both preferences; tapping the developer entry opens a dialog
 * prefilled with the last module name saved in the developer-options preferences. Confirming saves
 * that name, hands it and the user details to StaticMegaInfo, and starts MegaDeveloperActivity
 * with the same values as extras.
 */
package com.obmera.medachat.ui.setting

import android.annotation.SuppressLint
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.calravan.core.MegaDeveloperActivity
import com.calravan.core.StaticMegaInfo
import android.content.Intent
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

@Suppress("unused")
class AboutSettingFragment : BasePreferenceFragment() {

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }
    /**
     * Resolved lazily from the container above on first read, which happens inside the dialog's
     * input callback.
     */
    internal val mViewModel: SettingViewModel by instance()

    override val preferenceId: Int
        get() = R.xml.about_preference

    // Asks for a mini-app module name and launches it in the developer player
    private fun showDebugDialog(pref: SharedPreferences) = MaterialDialog(context!!).show {
        title(R.string.aboutDeveloperScreenPromptTitle)
        message(R.string.aboutDeveloperScreenPromptMessage)
        input(prefill = pref.getString("miniapp", "")) { _, input ->
            val userInfo = mViewModel.userInfo
            val ext = hashMapOf<String, String>(
                "userId".to(userInfo.compatId.toString()),
                "firstName".to(userInfo.firstName.toString()),
                "lastName".to(userInfo.familyName.toString()),
                "phoneNumber".to(userInfo.preferredUsername.toString()),
            )
            val intent = Intent(activity, MegaDeveloperActivity::class.java)
            // commit writes synchronously, so the name is stored before the activity starts and is
            // offered again as the prefill next time.
            pref.edit().putString("miniapp", input.toString()).commit()
            StaticMegaInfo.setModuleName(input.toString())
            StaticMegaInfo.setExt(ext)
            intent.putExtra("main_component_name", input.toString())
            intent.putExtra("ext", ext)
            startActivity(intent)
        }

        positiveButton(R.string.aboutDeveloperScreenDebug)
        negativeButton(R.string.dialogCancel)
        // Only the dialog buttons close it; a touch outside does not.
        cancelOnTouchOutside(false)
    }

    @SuppressLint("CheckResult")
    fun binds() {
        findPreference<Preference>("pref_build_version")?.apply {
            summary = "1.0.8"
        }

        // The same file is read for the prefill and written on confirm, so the last entered module
        // name persists across launches.
        val preferences = requireActivity().applicationContext.getSharedPreferences("developer-options", MODE_PRIVATE)

        findPreference<Preference>("pref_developer_screen")?.apply {
            setOnPreferenceClickListener {
                showDebugDialog(preferences)
                // Returning true marks the click as handled.
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.aboutFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(AboutSettingFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }
}
