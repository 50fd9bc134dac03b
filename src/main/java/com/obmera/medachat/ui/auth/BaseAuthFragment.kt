/*
 * Hosts the authentication screen and leaves it once login completes. When the view is created it
 * subscribes to the view model's auth state stream on the UI thread, disposed at destroy, and only
 * then asks the view model to check login. A state that reports logged in with user info triggers
 * an account check, finishes auth and navigates to the main screen.
 */
package com.obmera.medachat.ui.auth

import android.os.Bundle
import android.view.View

import androidx.navigation.fragment.findNavController

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.R
import com.uber.autodispose.AutoDispose

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

import timber.log.Timber

class BaseAuthFragment : BaseFragment() {

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    override val layoutId: Int = R.layout.holder_auth

    private val mAuthViewModel: AuthViewModel by instance()

    private fun binds() {
        mAuthViewModel
            .observeAuthViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
            .subscribe { onStateChange(it) }
        mAuthViewModel.isUserLoggedIn()
    }

    private fun onStateChange(state: AuthViewState) {
        // A logged-in state without user info is ignored, so navigation waits for both.
        if (state.isLoggedIn && state.userInfo != null) {
            mAuthViewModel.checkAccount()
            mAuthViewModel.finishAuth()
            findNavController().navigate(R.id.action_auth_to_main)
        }
        Timber.d(AuthFragment::class.java.simpleName, state.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }
}
