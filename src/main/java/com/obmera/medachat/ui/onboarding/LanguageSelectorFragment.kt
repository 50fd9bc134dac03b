/*
 * Onboarding screen that lists the display languages as tappable text rows built in code. Tapping
 * a row logs an analytics event and stores the locale through LocaleHelper. It then marks the
 * language step as passed in AuthViewModel, navigates to onboarding, and recreates the activity so
 * the new locale takes effect. Rows are added in onViewCreated because binds needs the created
 * view. The action bar is hidden while this screen is resumed and shown again on pause.
 */
package com.obmera.medachat.ui.onboarding

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.Screen
import com.obmera.medachat.utils.displayLanguages
import com.obmera.medachat.utils.logEvent

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * A simple [Fragment] subclass.
 */
class LanguageSelectorFragment : BaseFragment() {

    /**
     * Extends the parent bindings and adds authKodeinModule, which is what makes mAuthViewModel
     * resolvable here.
     */
    override val kodein by Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule) // Load auth kodein module
    }

    private val mAuthViewModel: AuthViewModel by instance()

    override val layoutId: Int
        get() = R.layout.fragment_language_selector

    private fun binds() {

        // Adjust-resize lets the window shrink its layout when the soft keyboard appears.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        for (language in displayLanguages) {
            val name = language.name
            val locale = language.locale
            // Each row gets its own params object, because every addView call keeps the params it
            // is given.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.apply {
                bottomMargin = Screen.dp(25)
                gravity = Gravity.CENTER
            }

            val text = TextView(context!!)

            // apply props
            text.text = name
            text.textSize = 18F
            text.setTextColor(Color.BLACK)
            text.setPadding(Screen.dp(4), Screen.dp(4), Screen.dp(4), Screen.dp(4))

            // Resolves the theme's selectableItemBackground to a resource id, so each row shows
            // the platform's press feedback.
            val outValue = TypedValue()
            context!!.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            text.setBackgroundResource(outValue.resourceId)


            // The lambda captures this iteration's locale and name, so each row selects its own
            // language.
            text.setOnClickListener { setLanguage(locale, name) }
            // view!! needs the fragment's view to exist, so this call is only valid from
            // onViewCreated onward.
            view!!.findViewById<LinearLayout>(R.id.languagesHolder).addView(text, params)
        }

    }

    private fun setLanguage(locale: String, languageName: String) {
        // The event records the locale and language name before the locale is changed.
        bundleOf("locale" to locale, "language_name" to languageName).logEvent("initial_language_selection")
        LocaleHelper.setLocale(locale)
        mAuthViewModel.passLanguageSelector()
        findNavController().navigate(R.id.action_language_selector_to_onboarding)
        // Recreation comes last, after the locale is stored, the step is marked passed and
        // navigation has been requested.
        activity!!.recreate()
    }


    override fun onPause() {
        super.onPause()
        // Undoes the hide done in onResume, so other screens keep their action bar.
        supportActionBar?.show()
    }

    override fun onResume() {
        super.onResume()
        supportActionBar?.hide()
        val name: String = LanguageSelectorFragment::class.java.simpleName
        setCurrentScreen(name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }
    

}
