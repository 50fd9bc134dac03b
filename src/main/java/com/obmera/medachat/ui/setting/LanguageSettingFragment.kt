/*
 * Fills the language screen at runtime with one row per entry in displayLanguages. Each row shows
 * the native name as its title and the English name as its summary, and the row for the current
 * locale gets a check icon. Tapping a row stores that locale through LocaleHelper and recreates
 * the activity so the new language takes effect.
 */
package com.obmera.medachat.ui.setting

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.displayLanguages
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class LanguageSettingFragment: BasePreferenceFragment() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingKodeinModule)
        import(authKodeinModule)
    }

    override val preferenceId: Int = R.xml.language_preference

    private val mViewModel by instance<SettingViewModel>()

    fun binds() {
        val preferenceScreen = preferenceScreen
        val currentLanguage = LocaleHelper.getLanguage()
        for (displayLanguage in displayLanguages) {
            // The anonymous subclass lets each row allow dividers both above and below it.
            val preference = object : Preference(preferenceScreen.context) {
                override fun onBindViewHolder(holder: PreferenceViewHolder?) {
                    super.onBindViewHolder(holder)

                    holder?.isDividerAllowedBelow = true
                    holder?.isDividerAllowedAbove = true
                }
            }

            // Only the entry whose locale equals LocaleHelper's current language gets the check
            // icon.
            if(currentLanguage == displayLanguage.locale) {
                preference.setIcon(R.drawable.ic_check_primary)
            }

            preference.title = displayLanguage.name
            preference.summary = displayLanguage.englishName
            preference.setOnPreferenceClickListener {
                LocaleHelper.setLocale(displayLanguage.locale)
                // Recreating reloads the resources under the new locale; the `!!` throws if the
                // fragment is detached.
                activity!!.recreate()
                true
            }
            preferenceScreen.addPreference(preference)
        }
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.languageFragmentTitle)
        setHomeAsUp()
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }
}
