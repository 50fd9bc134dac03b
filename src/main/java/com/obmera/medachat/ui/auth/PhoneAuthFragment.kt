/*
 * Collects a country calling code and a phone number, checks them, and asks the view model to send
 * a one-time code, moving on to code verification when a response arrives. binds() wires
 * everything once the view exists. It subscribes to the view model's phone-auth state stream and
 * installs the listeners. It may jump straight to registration or verification based on the
 * transient user store, and it preselects the device's country or falls back to Ethiopia.
 * requestAuth() gates on the country and the international-support flag, then turns the result of
 * extractedPhoneNumber() into either an input error or an OTP request. State updates come back
 * through onStateChange(), which drives the progress dialog, the error dialogs and navigation.
 */
package com.obmera.medachat.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.R
import com.obmera.medachat.http.Errors
import com.obmera.medachat.utils.Log
import com.obmera.medachat.utils.country.Countries
import com.obmera.medachat.utils.country.Country
import com.obmera.medachat.utils.getDeviceCountry
import com.obmera.medachat.utils.view.ProgressDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.uber.autodispose.autoDispose
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_phone_auth.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import retrofit2.HttpException
import timber.log.Timber

class PhoneAuthFragment : BaseFragment() {

    /**
     * Lazily extends the parent container with authKodeinModule, so mViewModel and countries are
     * resolved from it on first access.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    companion object {
        fun instance(): PhoneAuthFragment {
            return PhoneAuthFragment()
        }
    }

    override val layoutId: Int = R.layout.fragment_phone_auth

    private val mViewModel: AuthViewModel by instance()
    private val countries: Countries by instance()
    /**
     * Request code for the country picker; onActivityResult only acts on results carrying this
     * same value.
     */
    private var requestCountry = 0
    private var stateDisposable: Disposable? = null
    /**
     * Fallback country when the device country is missing or unknown, and the reference whose
     * phoneCode selects the 9-digit length rule and the international-support check.
     */
    private val ethiopia = Country(phoneCode = "251", shortName = "ET", fullNameRes = R.string.ET)

    override fun onResume() {
        super.onResume()
        setTitle(R.string.phoneAuthFragmentTitle)
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onDestroyView() {
        // Disposed before super so no state update reaches views that are about to be torn down.
        stateDisposable?.dispose()
        stateDisposable = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        binds()

    }

    @SuppressLint("SetTextI18n")
    private fun binds() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mViewModel.listenAuthOptionsChange()
        // Drops any earlier subscription so a rebuilt view does not get each state twice.
        stateDisposable?.dispose()
        stateDisposable = mViewModel.observePhoneAuthViewState()
            .observeOn(RxSchedulers.ui)
            .autoDispose(scopeProviderOnDestroy)
            .subscribe(::onStateChange)
        countryCode.setOnClickListener {
            startActivityForResult(
                Intent(
                    activity,
                    CountryPickerActivity::class.java
                ),
                requestCountry
            )
        }
        // Empty strings mean "not stored". A saved registration token wins over a pending auth
        // request.
        mViewModel.getTransientUserStore().run {
            if (registrationBearerToken != "") {
                //continue registration if a registration token is already stored
                findNavController().navigate(R.id.action_phoneAuth_to_registration)
            } else if (authRequestId != "" && canValidate(verificationRequestedTime)) {
                //navigate to code verification fragment if user had auth request in last 10 minutes
                findNavController().navigate(R.id.action_phoneAuth_to_codeVerification)
            }

        }
        startAuth.setOnClickListener { requestAuth() }
        phoneNumber.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        // Clears the field error as soon as non-blank text is entered; the error is only switched
        // off here, never on.
        phoneNumber.addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable) {
                if (phoneNumberInput.isErrorEnabled) {
                    val ph = phoneNumber.text.toString()
                    if (ph.trim().isNotEmpty()) {
                        phoneNumberInput.isErrorEnabled = false
                    }
                }
            }

        })

        // The keyboard's Go action submits the same way as the startAuth button.
        phoneNumber.setOnEditorActionListener { v, actionID, event ->
            when (actionID) {
                EditorInfo.IME_ACTION_GO -> {
                    requestAuth()
                    true
                }
                else -> false
            }
        }
        // An empty device country, or one not found by short name, falls back to Ethiopia.
        val deviceCountryCode = getDeviceCountry(context!!)
        if (!TextUtils.isEmpty(deviceCountryCode)) {
            val country = countries.getCountryByShortName(deviceCountryCode)
            if (country != null) setCountry(country) else setCountry(ethiopia)
        } else {
            setCountry(ethiopia)
        }
        focus(phoneNumber)


        //prefilled number passed in the arguments starts the auth request directly
        val countryCode = arguments?.getInt("countryCode", 0)
        val phoneNumber = arguments?.getInt("phoneNumber", 0)
        // getInt returns 0 when the key is absent, so both values must be present and non-zero.
        // The locals shadow the views, hence this. below.
        if (countryCode != null && phoneNumber != null && countryCode != 0 && phoneNumber != 0) {
            this.countryCode.setText(countryCode.toString())
            this.phoneNumber.setText(phoneNumber.toString())
            requestAuth()
        }
    }

    /**
     * Timestamps below 1 mean no request was recorded. The window is 600000 ms (10 minutes): a
     * request made 9 minutes ago gives diff 540000 and returns true.
     */
    private fun canValidate(authTime: Long): Boolean {
        return if (authTime < 1) {
            false
        } else {
            val diff = System.currentTimeMillis() - authTime
            diff < 600000
        }
    }

    @SuppressLint("SetTextI18n")
    private fun errorPhoneNumber(errorMessage: String) {
        phoneNumber.requestFocus()
        phoneNumberInput.isErrorEnabled = true
        phoneNumberInput.error = errorMessage
    }

    /**
     * Returns either the country code and national number joined as digits, or a sentinel:
     * "countryCodeEmpty", "phoneNumberEmpty", or "" for anything invalid, including a non-numeric
     * code (toInt throws) or a code unknown to countries.
     */
    private fun extractedPhoneNumber(): String {
        val countryCode = this.countryCode.text.toString()
        if (countryCode.isEmpty()) return "countryCodeEmpty"
        return try {
            val countryCodeInt = countryCode.toInt()
            countries.getCountryByPhoneCode(countryCode) ?: return ""
            val number = phoneNumber.text.toString()
            if (number.isEmpty()) return "phoneNumberEmpty"
            // Drops the separators added by the formatting watcher and the leading zeros; the
            // lookahead keeps a lone "0". Digit strings past Long range throw NumberFormatException
            // and give "".
            val nationalNumber = number
                .replace("[^0-9]".toRegex(), "")
                .replaceFirst("^0+(?!$)".toRegex(), "")
                .toLong()
            // Ethiopia needs exactly 9 national digits and other countries at least 5. Example:
            // code "251" with "091 234 5678" gives "0912345678", then "912345678" (9 digits), then
            // "251912345678".
            if ((countryCodeInt.toString() != ethiopia.phoneCode || nationalNumber.toString().length == 9) // Ethiopia Phone Number Length
                && (countryCodeInt.toString() == ethiopia.phoneCode || nationalNumber.toString().length >= 5) //Other countries phone number length
            ) {
                "$countryCodeInt$nationalNumber"
            } else ""
        } catch (e: NumberFormatException) {
            ""
        }
    }

    /**
     * Posting defers the work until the view can take focus, then puts the cursor after the
     * existing text.
     */
    private fun focus(editText: EditText) {
        editText.post {
            editText.requestFocus()
            editText.setSelection(editText.text.length)
        }
    }

    /**
     * Error takes precedence over response, and response over loading. Every error hides the
     * progress bar and shows one dialog. An EmptyInputError maps to "0", HTTP 401 to "401", any
     * 5xx to "500", and everything else to "any". Only the "any" dialog offers a retry that calls
     * requestAuth() again.
     */
    private fun onStateChange(statePhone: PhoneAuthViewState) {
        Log.d("Logging", statePhone.toString())
        if (statePhone.throwable != null) {
            val errorType = when {
                statePhone.throwable is Errors.EmptyInputError -> "0"
                statePhone.throwable is HttpException -> {
                    when {
                        (statePhone.throwable as HttpException).code() == 401 -> "401"
                        (statePhone.throwable as HttpException).code() in 500..599 -> "500"
                        else -> "any"
                    }
                }
                else -> "any"
            }
            ProgressDialog.hideProgressBar()
            when (errorType) {
                "401" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthUnauthorizedMessage)
                        positiveButton(R.string.dialogOk) { }
                    }.show()
                }
                "500" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthServerErrorMessage)
                        positiveButton(R.string.dialogOk) { }
                    }.show()
                }
                "0" -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthEmptyPhoneMessage)
                        positiveButton(R.string.dialogOk) { }
                    }.show()
                }
                else -> {
                    MaterialDialog(context!!).apply {
                        message(R.string.phoneAuthDisconnectedMessage)
                        positiveButton(R.string.dialogRetry) { requestAuth() }
                        negativeButton(R.string.dialogCancel)
                    }.show()
                }
            }
        } else if (statePhone.response != null) {
            ProgressDialog.hideProgressBar()
            findNavController().navigate(R.id.action_phoneAuth_to_codeVerification)
        } else if (statePhone.isLoading == true)
            // Shown only when the state carries neither an error nor a response.
            ProgressDialog.showProgressBar(context)
        Timber.d(AuthFragment::class.java.simpleName, statePhone.toString())
    }

    /**
     * Entry point for the button, the Go key and prefilled arguments. The country typed in the
     * code field must be known, or the invalid-country error is shown.
     */
    private fun requestAuth() {
        val country =
            countries.getCountryByPhoneCode(countryCode.text.toString())
        if (country != null) {
            // With international support off, any non-Ethiopian code is rejected before the number
            // is even checked.
            if (!mViewModel.getAuthOptionsInfo().internationalSupport && country.phoneCode != ethiopia.phoneCode) {
                MaterialDialog(context!!).apply {
                    message(R.string.phoneAuthServiceNotSupported)
                    positiveButton(R.string.dialogOk)
                }.show()
                return
            }
            val number = extractedPhoneNumber()
            // The sentinels contain letters or are empty, so they cannot clash with a real digit
            // string in the else branch.
            when (number) {
                "phoneNumberEmpty" -> errorPhoneNumber(getString(R.string.phoneAuthEmptyPhoneNumber))
                "countryCodeEmpty" -> errorPhoneNumber(getString(R.string.phoneAuthEmptyCountryCode))
                "" -> errorPhoneNumber(getString(R.string.phoneAuthInvalidPhoneNumber))
                else -> {
                    // Country code and display name go into the transient store before the OTP
                    // request, for use by later screens.
                    mViewModel.getTransientUserStore().countryCode = country.phoneCode.toInt()
                    mViewModel.getTransientUserStore().countryName = getString(country.fullNameRes)
                    mViewModel.requestOTP(number.toLong())
                }
            }
        } else errorPhoneNumber(getString(R.string.phoneAuthInvalidCountryCode))
    }

    @SuppressLint("SetTextI18n")
    private fun setCountry(country: Country?) {
        // Skips updates while detached. A null country leaves the code text unchanged but still
        // moves focus to the number field.
        activity ?: return
        country?.let { countryCode.setText(country.phoneCode) }
        focus(phoneNumber)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Cancelled picks are ignored. The picker returns the calling code, short name and name
        // resource id; the id defaults to 0 if missing.
        if (requestCode == requestCountry)
            if (resultCode == Activity.RESULT_OK) {
                val countryCode = data!!.getStringExtra("country_code")!!
                val shortName = data.getStringExtra("country_shortname")!!
                val fullNameRes = data.getIntExtra("country_id", 0)
                setCountry(Country(countryCode, shortName, fullNameRes))
            }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super leaves this screen with no options-menu items at all.
        menu.clear()
    }
}
