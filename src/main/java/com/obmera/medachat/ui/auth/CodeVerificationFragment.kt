/*
 * Runs the screen where the user types the five-digit code sent by SMS. binds() wires everything
 * once the view exists: it puts the stored phone number into the banner and subscribes to two
 * view-state streams from AuthViewModel, one for code validation and one for code resend. Each
 * handler turns an error into a key and shows a matching dialog, or hides the progress dialog on a
 * response. A countdown from the view model decides when the resend link works. The wrong-number
 * and expired-code paths reset the view model before going back to phone entry.
 */
package com.obmera.medachat.ui.auth

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.http.Errors
import com.obmera.medachat.utils.view.ProgressDialog
import com.obmera.medachat.xmpp.msgcenter.MessageCenterService
import com.afollestad.materialdialogs.MaterialDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.fragment_code_verification.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import retrofit2.HttpException
import timber.log.Timber
import java.util.concurrent.TimeUnit

class CodeVerificationFragment : BaseFragment() {

    companion object {
        fun instance(): CodeVerificationFragment {
            return CodeVerificationFragment()
        }
    }

    override val layoutId = R.layout.fragment_code_verification
    /**
     * The container is built lazily from the parent plus the auth module, and mViewModel is
     * resolved from it on first use.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }
    private val mViewModel: AuthViewModel by instance()

    /**
     * Set only by the countdown observer in prepareResend: true when it reports 0, false while
     * time remains; resend clicks are ignored while it is false.
     */
    private var allowResendSms = false

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    private fun binds() {

        // Resize mode shrinks the layout when the keyboard opens, so the code field and buttons
        // stay visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val mPhoneNumber = mViewModel.getTransientUserStore().phoneNumber

        val phoneNumber: String

        phoneNumber = try {
            // The stored number is kept without a leading plus; adding it lets parse work with a
            // null region by reading the country code from the digits. On a parse failure the
            // banner gets an empty bold number.
            val numberProto: Phonenumber.PhoneNumber = phoneNumberUtil.parse("+$mPhoneNumber", null)
            phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            ""
        }

        // The layout text must contain the literal {phoneNumber} placeholder; the number is
        // wrapped in a b tag, and Html.fromHtml then renders it bold.
        val bannerText =
            verificationCodeBanner.text.toString().replace("{phoneNumber}", "<b>$phoneNumber</b>")
        verificationCodeBanner.text = Html.fromHtml(bannerText)

        // Both streams are observed on the UI thread, because the handlers touch views and
        // dialogs, and are disposed on destroy.
        mViewModel
            .observeValidationViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
            .subscribe {
                onStateChanged(it)
            }

        mViewModel
            .observeCodeResendViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProviderOnDestroy))
            .subscribe {
                onCodeResendStateChanged(it)
            }

        verificationCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The button is enabled only at exactly five characters, so four or six characters
                // both disable it.
                verify.isEnabled = s.toString().length == 5
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })

        verify.setOnClickListener {
            requestVerification()
        }

        wrongPhoneNumber.setOnClickListener {
            // The view model is reset before leaving, so returning to this screen does not replay
            // the old state.
            mViewModel.initialState()
            findNavController().navigate(R.id.action_codeVerification_to_phoneAuth)
        }

        // Starting the countdown first means the resend link is blocked until the first timer runs
        // out.
        prepareResend()
        resendCode.setOnClickListener {
            if (allowResendSms) {
                requestResendCode()
            }
        }
    }

    /**
     * Checks run in a fixed order: error, then response, then loading. A state carrying an error
     * is handled as an error even if other fields are set.
     */
    private fun onCodeResendStateChanged(statePhone: CodeResendViewState) {
        if (statePhone.throwable != null) {

            // Maps the failure to a dialog key. For example, HTTP 503 gives "500", HTTP 403 gives
            // "any", and an empty-input error gives "0".
            val errorKey = when (statePhone.throwable) {
                is Errors.EmptyInputError -> {
                    "0"
                }
                is HttpException -> {
                    when (statePhone.throwable.code()) {
                        401 -> "401"
                        404 -> "404"
                        in 500..599 -> "500"
                        else -> "any"
                    }
                }
                else -> {
                    "any"
                }
            }

            ProgressDialog.hideProgressBar()

            when (errorKey) {
                "0" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationEmptyPhoneNumber)
                        positiveButton(R.string.dialogOk) {}
                        setCancelable(false)
                        show()
                    }
                }
                "401" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthUnauthorizedMessage)
                        // On 401 the dialog cannot be dismissed by tapping outside, and OK returns
                        // to phone entry without prefilling the number.
                        positiveButton(R.string.dialogOk) { resendCodeExpired(false) }
                        setCancelable(false)
                        show()
                    }
                }

                "404" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationCodeExpiredMessage)
                        positiveButton(R.string.dialogOk) { resendCodeExpired() }
                        show()
                    }
                }

                "500" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationServerErrorMessage)
                        positiveButton(R.string.dialogOk) {}
                        show()
                    }
                }

                "any" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthDisconnectedMessage)
                        // Retry sends the resend request again; cancel only closes the dialog.
                        positiveButton(R.string.dialogRetry) { requestResendCode() }
                        negativeButton(R.string.dialogCancel)

                        show()
                    }
                }
            }
        } else if (statePhone.response != null) {
            ProgressDialog.hideProgressBar()
            // After a successful resend the countdown restarts, which locks the resend link again.
            prepareResend()
        } else if (statePhone.isLoading) {
            ProgressDialog.showProgressBar(context)
        }

        Timber.d(AuthFragment::class.java.simpleName, statePhone.toString())
    }

    private fun onStateChanged(state: ValidationViewState) {
        if (state.throwable != null) {
            // A local validation error is treated like a 401, so both show the invalid-code
            // message.
            val errorKey = when (state.throwable) {
                is Errors.ValidationError -> {
                    "401"
                }

                is HttpException -> {
                    when (state.throwable.code()) {
                        401 -> "401"
                        404 -> "404"
                        in 500..599 -> "500"
                        else -> "any"
                    }
                }
                else -> {
                    "any"
                }
            }

            ProgressDialog.hideProgressBar()

            when (errorKey) {
                "401" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationCodeInvalidMessage)
                        positiveButton(R.string.dialogOk) { }
                        show()
                    }
                }

                "404" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationCodeExpiredMessage)
                        positiveButton(R.string.dialogOk) { resendCodeExpired() }
                        show()
                    }
                }

                "500" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationServerErrorMessage)
                        positiveButton(R.string.dialogOk) {}
                        show()
                    }
                }

                "any" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.codeVerificationDisconnectMessage)
                        positiveButton(R.string.dialogRetry) { requestVerification() }
                        negativeButton(R.string.dialogCancel)

                        show()
                    }
                }
            }
        } else if (state.response != null) {
            ProgressDialog.hideProgressBar()

            // New users go to registration first; in every success case the message service is
            // then restarted.
            if (state.response.isNewUser) {
                findNavController().navigate(R.id.action_codeVerification_to_registration)
            }
            Toast.makeText(MedaApplication.INSTANCE, "Starting Message service", Toast.LENGTH_LONG)
                .show()
            // The application context is used, so the service restart does not depend on this
            // fragment's activity.
            MessageCenterService.restart(requireActivity().applicationContext)
        } else if (state.isLoading) {
            ProgressDialog.showProgressBar(context)
        }

        Timber.d(AuthFragment::class.java.simpleName, state.toString())
    }

    private fun prepareResend() {
        // Countdown values are milliseconds and the observer is tied to this fragment's lifecycle.
        // For example, 75000 gives minutes 1 and seconds 75 - 60 = 15, shown as "(1:15)".
        mViewModel.startCountDown().observe(this, Observer {
            if (it == 0L) {
                resendCode.text = getString(R.string.codeVerificationResendCode)
                allowResendSms = true
            } else {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(it)
                val seconds = TimeUnit.MILLISECONDS.toSeconds(it) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(it))
                var strSeconds = seconds.toString()
                // Pads seconds to two digits, so 65000 ms shows "(1:05)" and not "(1:5)".
                strSeconds = if (seconds < 10) "0$strSeconds" else strSeconds
                resendCode.text =
                    getString(R.string.codeVerificationResendCode) + " (" + minutes.toString() + ":" + strSeconds + ")"
                allowResendSms = false
            }
        })
    }

    private fun requestResendCode() {
        mViewModel.resendCode()
    }

    private fun requestVerification() {
        // The length is checked again because the retry dialog calls this directly, without the
        // button's enabled state.
        if (verificationCode.text.toString().length == 5) {
            mViewModel.validateCode(verificationCode.text.toString())
        }
    }

    private fun resendCodeExpired(withIntent: Boolean = true) {
        val cc = (mViewModel.getTransientUserStore().countryCode.toString())
        // Removes the first occurrence of the country code from the stored number. For example,
        // country code 44 and number 447700900123 give 7700900123, which is above Int.MAX_VALUE,
        // so there is no prefill.
        val pn = mViewModel.getTransientUserStore().phoneNumber.toString().replaceFirst(cc, "")
        // The view model is reset before navigating, as in the wrong-number path.
        mViewModel.initialState()

        if (withIntent && pn.toIntOrNull() != null) {
            // Both parts are passed as Ints; a number past Int range opens the phone entry screen
            // without prefill.
            val bundle = bundleOf("countryCode" to cc.toInt(), "phoneNumber" to pn.toInt())
            findNavController().navigate(R.id.action_codeVerification_to_phoneAuth, bundle)
        } else {
            findNavController().navigate(R.id.action_codeVerification_to_phoneAuth)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu removes any options that other screens added while this one is shown.
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        // Title and screen name are set on every resume, not just on creation, so they are
        // restored when the user comes back to this screen.
        setTitle(R.string.codeVerificationFragmentTitle)

        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds() runs here because the synthetic view references need the inflated view.
        binds()
    }
}
