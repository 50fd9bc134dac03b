/*
 * Shows the auth screen, resolving AuthViewModel from its own Kodein scope, which extends the
 * parent scope and imports authKodeinModule. In onViewCreated it wires the buttons to view-model
 * calls and subscribes to the phone-auth and validation state streams. Every subscription is bound
 * to the fragment's destroy scope through AutoDispose, and both state streams are observed on the
 * UI scheduler before they are handled.
 */
package com.obmera.medachat.ui.auth

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.http.Errors
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.fragment_auth.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

import retrofit2.HttpException

import timber.log.Timber

class AuthFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_auth
    /**
     * Kodein.lazy waits to build the container until its first use, which happens when mViewModel
     * is first read in binds.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein, false)
        import(authKodeinModule, false)
    }
    private val mViewModel by instance<AuthViewModel>()


    private fun binds() {
        requestOTP.setOnClickListener {
            mViewModel.requestOTP(251922122763)
        }

        // The entered code is read from otpEditText at click time, not when the listener is set
        // up.
        verifyOTP.setOnClickListener {
            mViewModel.validateCode(
                otpEditText.text.toString()
            )
        }

        // Each click starts a new subscription, and each one is disposed only when the fragment is
        // destroyed.
        isPhoneVerified.setOnClickListener {
            mViewModel.isPhoneValidated().`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
                .subscribe {
                    onStateChanged(it)
                }
        }

        // The switch to the UI scheduler is needed because onNewState shows Toasts.
        mViewModel.observePhoneAuthViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
            .subscribe { statePhone ->
                onNewState(statePhone)
            }

        mViewModel.observeValidationViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
            .subscribe { state ->
                onStateChanged(state)
            }
    }

    private fun onStateChanged(state: ValidationViewState) {
    }

    /**
     * A throwable is checked first, then a response, then the loading flag, so a state that
     * carries both a throwable and a response is handled as an error. Every state is logged at the
     * end, whichever branch runs.
     */
    private fun onNewState(statePhone: PhoneAuthViewState) {
        val throwable = statePhone.throwable
        if (throwable != null) {
            when (throwable) {
                is Errors.EmptyInputError -> {
                }
                is HttpException -> {
                    throwable.code()
                }
            }

        } else if (statePhone.response != null) {
            Timber.d(javaClass.simpleName, statePhone.toString())
            Toast.makeText(MedaApplication.INSTANCE, statePhone.toString(), Toast.LENGTH_LONG)
                .show()
        } else if (statePhone.isLoading) {
            Timber.d(javaClass.simpleName, statePhone.toString())
            Toast.makeText(MedaApplication.INSTANCE, statePhone.toString(), Toast.LENGTH_LONG)
                .show()
        }
        Timber.d(javaClass.simpleName, statePhone.toString())


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds runs after super.onViewCreated so that the synthetic view references it uses
        // resolve against the view that has now been created.
        binds()
    }

    companion object {
        fun instance() = AuthFragment()
    }
}
