/*
 * Routes the user away from the start destination once its view is created. It reads stored user
 * info and transient onboarding state from the Kodein-provided AuthViewModel, tells each
 * OnLoadListener manager whether a user is registered, then navigates to auth, onboarding,
 * language selection or the main screen.
 */
package com.obmera.medachat.ui.main

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.appstate.OnLoadListener
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.auth.AuthViewModel
import com.obmera.medachat.utils.setAnalyticsUserId
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class DeciderFragment : BaseFragment() {

    private val mAuthViewModel: AuthViewModel by instance()
    /**
     * Extends the parent container with the auth module, from which mAuthViewModel is resolved on
     * first access.
     */
    override val kodein: Kodein by Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    private fun binds() {
        val userInfo = mAuthViewModel.getUserInfo()
        val transientUserStore = mAuthViewModel.getTransientUserStore()
        // A missing or empty bearer token means no registered user.
        val registrationRequired = userInfo.bearerToken.isNullOrEmpty()

        val instance = MedaApplication.INSTANCE
        // Throws if getManagers returns null.
        val managers = instance.getManagers(OnLoadListener::class.java)!!
        for (manager in managers)
            manager.isRegistered(!registrationRequired)

        if (registrationRequired) {
            // The first matching branch wins: a visited onboarding leads to auth even if a
            // language was also selected, and with neither flag set the user starts at language
            // selection.
            when {
                transientUserStore.onboardingVisited -> findNavController().navigate(R.id.action_decider_to_auth)
                transientUserStore.onboardingLanguageSelected -> findNavController().navigate(R.id.action_decider_to_onboarding)
                else -> findNavController().navigate(R.id.action_decider_to_language_selector)
            }
        } else {
            // The analytics user id is set before moving on to the main screen.
            setAnalyticsUserId(userInfo.compatId.toString())
            findNavController().navigate(R.id.action_decider_to_main)
        }
    }

    override val layoutId = R.layout.fragment_decider

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }

    companion object {
        fun instance() =
            DeciderFragment()
    }

}
