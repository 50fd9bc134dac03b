/*
 * Shows the signed-in user's phone number and offers a confirmed logout. The number comes from the
 * local part of the view model's JID and is reformatted with libphonenumber. The lazy Kodein
 * container extends the parent's bindings and imports the setting and auth modules; together these
 * supply the SettingViewModel used here. binds runs once the view exists, and onResume refreshes
 * the toolbar title, the up arrow and the reported screen name.
 */
package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import androidx.preference.Preference
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.afollestad.materialdialogs.MaterialDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountSettingFragment: BasePreferenceFragment() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }

    override val preferenceId: Int = R.xml.account_preference

    private val mViewModel by instance<SettingViewModel>()

    fun binds() {
        // The `!!` throws if userInfo has no JID; for "15551234567@host" the split gives
        // "15551234567".
        val jid = mViewModel.userInfo.jid!!
        // The JID's local part holds the phone number without the leading '+'
        var phoneNumber = jid.split("@")[0]
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        try {
            // The added '+' lets parse run with a null region, and INTERNATIONAL output turns
            // "+15551234567" into "+1 555-123-4567".
            val inputNumber = phoneNumberUtil.parse("+$phoneNumber", null)
            phoneNumber = phoneNumberUtil?.format(
                inputNumber,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
            )!!
        } catch (e: NumberParseException) {
            // When parsing fails, the summary shows the raw local part without a '+'.
            e.printStackTrace()
        }

        findPreference<Preference>("pref_phone_number")?.summary = phoneNumber
        findPreference<Preference>("pref_logout")?.setOnPreferenceClickListener {
            val dialog = MaterialDialog(context!!)
            dialog.message(R.string.accountPreferenceLogoutPromptMessage)
            dialog.positiveButton(R.string.dialogYes) {
                // Logout runs only on the positive button and before navigating to the decider
                // destination.
                mViewModel.logout(dialog.getContext())

                Navigation.findNavController(activity!!, R.id.appNavHostFragment)
                    .navigate(R.id.action_account_setting_to_decider)
            }
            dialog.negativeButton(R.string.dialogCancel) { }
            dialog.show()

            true
        }
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.accountFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }
}
