/*
 * Main settings screen built from a preference XML. It fills the custom profile and app-actions
 * preferences with the view model's user info, and it shares an invite message through the system
 * chooser. The remaining items open their own screens through the activity's navigation host.
 * Preferences are looked up by key after the view is created, and a key missing from the layout is
 * skipped. The divider overrides replace whatever value is passed with a transparent, zero-height
 * divider.
 */
package com.obmera.medachat.ui.setting

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.view.AppActionsPreference
import com.obmera.medachat.view.MedaItemPreference
import com.obmera.medachat.view.ProfilePreference
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SettingFragment : BasePreferenceFragment() {
    /**
     * Lazily extends the parent container with the setting and auth modules; both view models
     * below are resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }

    override val preferenceId: Int = R.xml.meda_preference

    private val mViewModel by instance<SettingViewModel>()

    private val authViewModel by instance<AuthViewModel>()

    companion object {
        fun instance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.settingFragmentTitle)
        setCurrentScreen(SettingFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }


    private fun binds() {
        // The profile preference gets the same userInfo object as app actions. When the preference
        // invokes its callback, the view model resets its user info.
        findPreference<ProfilePreference>("pref_profile")?.apply {
            userInfo = mViewModel.userInfo
            authViewModel = this@SettingFragment.authViewModel
            registeredCallback = {
                mViewModel.resetUserInfo()
            }
        }

        findPreference<AppActionsPreference>("pref_app_actions")?.apply {
            // The fragment is passed in two argument positions, together with the shared userInfo.
            setUp(this@SettingFragment, this@SettingFragment, mViewModel.userInfo)
        }

        findPreference<MedaItemPreference>("pref_invite")?.setOnPreferenceClickListener {
            // Replaces the {inviteUrl} placeholder in the string resource with a fixed address; if
            // the resource lacks the placeholder, the text is shared unchanged.
            val message =
                getString(R.string.settingSendInviteContent).replace("{inviteUrl}", "https://invite.example/dl")
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }
            // A chooser lets the user pick the app that sends the plain text; request code 0 is
            // used.
            startActivityForResult(
                Intent.createChooser(shareIntent,
                getString(R.string.settingSendInviteTitle)
            ), 0)
            // Returning true marks the click as handled.
            true
        }

        // Each navigation item finds the controller through the activity's nav host and follows
        // its own action. activity!! throws if the fragment is detached when the item is clicked.
        findPreference<MedaItemPreference>("pref_account")?.setOnPreferenceClickListener {
            Navigation.findNavController(
                activity!!,
                R.id.appNavHostFragment
            ).navigate(R.id.action_main_to_account_setting)
            true
        }

        findPreference<MedaItemPreference>("pref_notifications")?.setOnPreferenceClickListener {
            Navigation.findNavController(
                activity!!,
                R.id.appNavHostFragment
            ).navigate(R.id.action_main_to_notification_setting)
            true
        }

        findPreference<MedaItemPreference>("pref_chat")?.setOnPreferenceClickListener {
            Navigation.findNavController(
                activity!!,
                R.id.appNavHostFragment
            ).navigate(R.id.action_main_to_chat_setting)
            true
        }

        findPreference<MedaItemPreference>("pref_language")?.setOnPreferenceClickListener {
            Navigation.findNavController(
                activity!!,
                R.id.appNavHostFragment
            ).navigate(R.id.action_main_to_language_setting)
            true
        }

        findPreference<MedaItemPreference>("pref_about")?.setOnPreferenceClickListener {
            Navigation.findNavController(
                activity!!,
                R.id.appNavHostFragment
            ).navigate(R.id.action_main_to_about_setting)
            true
        }
    }

    /**
     * The divider passed in is ignored, so no visible line is drawn between items.
     */
    override fun setDivider(divider: Drawable) {
        super.setDivider(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Height is forced to 0 whatever the caller passes.
     */
    override fun setDividerHeight(height: Int) {
        super.setDividerHeight(0)
    }
}
