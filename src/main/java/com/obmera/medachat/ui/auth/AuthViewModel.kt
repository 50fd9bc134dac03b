/*
 * Runs the phone sign-in and registration flow: it requests and resends a one-time code, validates
 * it, and registers or edits a user. Each server call is wrapped into Result items and folded into
 * its own BehaviorSubject view state, which screens read through the observe methods. Later steps
 * read values written by earlier ones from the transient user store: requestOTP stores the auth
 * request id and request time, which resendCode, validateCode and startCountDown then use. A
 * successful login or registration decodes the user from the bearer token, saves it through the
 * repository and pushes a logged-in AuthViewState. initialState and finishAuth reset the store and
 * these states for a fresh attempt.
 */
package com.obmera.medachat.ui.auth

import android.os.CountDownTimer
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.EditUserRequest
import com.obmera.medachat.http.service.bean.Metadata
import com.obmera.medachat.http.service.bean.PhoneAuthRequest
import com.obmera.medachat.http.service.bean.PhoneAuthResponse
import com.obmera.medachat.http.service.bean.UserRegistrationRequest
import com.obmera.medachat.http.service.bean.UserRegistrationResponse
import com.obmera.medachat.http.service.bean.ValidateCodeRequest
import com.obmera.medachat.http.service.bean.ValidateCodeResponse
import com.obmera.medachat.persistence.AuthOptionInfo
import com.obmera.medachat.persistence.TransientUserStore
import com.obmera.medachat.persistence.User
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.utils.getDeviceMetaData
import com.obmera.medachat.utils.getJwtBody
import com.obmera.medachat.utils.logEvent
import com.obmera.medachat.utils.setAnalyticsUserId
import com.obmera.medachat.utils.Result
import com.google.gson.Gson
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.exceptions.CompositeException
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.RequestBody

/**
 * View model scoped through the companion factory methods. Every network subscription is bound
 * with AutoDispose to this view model, so it is disposed with it.
 */
class AuthViewModel(private val repo: AuthDataSourceRepository) : BaseViewModel() {


    /* States */

    private val mPhoneAuthViewStateSubject = BehaviorSubject.createDefault(PhoneAuthViewState.initial())

    /**
     * State of resending the code. resendCode writes it and initialState clears it.
     */
    private val mCodeResendViewStateSubject = BehaviorSubject.createDefault(CodeResendViewState.initial())

    /**
     * State of code validation. validateCode and isPhoneValidated write it, so both paths feed the
     * same observers.
     */
    private val mValidationViewStateSubject = BehaviorSubject.createDefault(ValidationViewState.initial())

    /**
     * Registration state, shared by registerUser and editUser. initialState does not clear it.
     */
    private val mRegistrationViewStateSubject = BehaviorSubject.createDefault(RegistrationViewState.initial())

    /**
     * Login state that screens observe to move on once a user is stored. Unlike the other subjects
     * it is internal, not private.
     */
    internal val mAuthViewStateSubject = BehaviorSubject.createDefault(AuthViewState.initial())

    /**
     * Stops the running timer from startCountDown, if any. The countdown field stays set after it
     * is cancelled.
     */
    private fun stopCountDown() {
        countdown?.cancel()
    }

    fun checkAccount() {
        repo.checkAccount()
    }

    /**
     * Sends a name change and reports progress through the registration state. The callback runs
     * only if the token's user could be parsed and saved. With Result items Idle, Loading, then
     * the outcome, the state goes isLoading false, true, then the final values.
     */
    fun editUser(firstName: String,lastName: String, result: (userInfo: UserInfo) -> Unit) {
        val params = bundleOf().apply {

        }
        params.logEvent("registration_request_begin")
        with(EditUserRequest(firstName,lastName)) {
            // The second argument, which registerUser fills with a profile image, is null here, so
            // no image is sent.
            repo.edit(this, null)
                    .compose(globalHandleError())
                    .map {
                        // The call emits an Either-like value. fold turns its left side into
                        // Result.failure and its right side into Result.success.
                        it.fold({ Result.failure<UserRegistrationResponse>(it) }, {
                            Result.success(it)
                        })
                    }
                    .startWith(Result.loading())
                    .startWith(Result.idle())
                    .onErrorReturn { Result.failure(it) }
                    .`as`(AutoDispose.autoDisposable(this@AuthViewModel))
                    .subscribe {
                        // startWith prepends, so the later startWith(idle) comes first: Idle,
                        // Loading, then Success or Failure. Errors in the stream itself become
                        // Failure through onErrorReturn.
                        when (it) {
                            is Result.Loading ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = true, throwable = null)
                                )
                            is Result.Idle ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = false, throwable = null)
                                )
                            is Result.Failure ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = false, throwable = it.error)
                                )
                            is Result.Success -> {
                                // isLoading stays true on success while the user is being stored.
                                // Nothing here resets it afterwards.
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = true, throwable = null, response = it.data)
                                )

                                // The user record is read as JSON from the body of the returned
                                // bearer token, then saved together with the token.
                                val eventData = getJwtBody(it.data.bearerToken)
                                var userInfo: UserInfo? = null
                                val gson = Gson()
                                // Any exception from parsing, saving or reading back leaves
                                // userInfo null, so result is not invoked and no error reaches the
                                // state.
                                try {
                                    val user = gson.fromJson(eventData, User::class.java)
                                    repo.saveUserInfo(it.data.bearerToken, user)
                                    userInfo = repo.getUserInfo()

                                    setAnalyticsUserId(userInfo.compatId.toString())
                                } catch (e: Exception) {
                                }
                                if (userInfo != null) {
                                    result.invoke(userInfo)
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Clears the pending flow and marks the user as logged out. The AuthViewState emission comes
     * after the transient reset.
     */
    fun finishAuth() {
        initialState()
        mAuthViewStateSubject.onNext(mAuthViewStateSubject.requireValue().copy(isLoggedIn = false, userInfo = null))
    }

    fun getAuthOptionsInfo(): AuthOptionInfo {
        return repo.getAuthOptionsInfo()
    }

    fun getTransientUserStore(): TransientUserStore {
        return repo.getTransientUserStore()
    }

    fun getUserInfo(): UserInfo {
        return repo.getUserInfo()
    }

    /**
     * Resets every transient sign-in field to an empty or zero value, stops the countdown, and
     * clears the phone, validation and resend states. Registration state and AuthViewState are
     * left as they are.
     */
    fun initialState() {
        repo.getTransientUserStore().registrationBearerToken = ""
        repo.getTransientUserStore().isNewUser = false
        repo.getTransientUserStore().phoneNumber = 0L
        repo.getTransientUserStore().countryCode = 0
        repo.getTransientUserStore().countryName = ""
        repo.getTransientUserStore().verificationExpiryDateTime = 0L
        repo.getTransientUserStore().authRequestId = ""
        repo.getTransientUserStore().verificationRequestedTime = 0L

        stopCountDown()
        // Copying the current value keeps any other fields of the state and only clears loading,
        // error and response.
        mPhoneAuthViewStateSubject.onNext(mPhoneAuthViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = null))

        // Positional copy: the first four constructor fields get false, 0L, null and null.
        mValidationViewStateSubject.onNext(mValidationViewStateSubject.requireValue().copy(false, 0L, null, null))

        mCodeResendViewStateSubject.onNext(mCodeResendViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = null))

    }

    /**
     * Restores validation state from stored transient data. When no data exists, validation state
     * gets EmptyResultsError; otherwise it gets the stored data as a ValidateCodeResponse. Each
     * emission maps to the subject's value just written, so the caller sees the same state
     * observers do.
     */
    fun isPhoneValidated(): Observable<ValidationViewState> {
        return repo.fetchTransientUserData()
                .doOnNext { initialValidationData ->
                    when (initialValidationData.exists) {
                        false -> {
                            mValidationViewStateSubject.onNext(mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = Errors.EmptyResultsError, response = null))
                        }
                        true -> {
                            mValidationViewStateSubject.onNext(mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = initialValidationData.toValidateCodeResponse()))
                        }
                    }
                }.map { mValidationViewStateSubject.value }
    }

    /**
     * Same pattern for login: each stored-user emission sets isLoggedIn and userInfo on the auth
     * subject, and the returned stream yields the updated AuthViewState.
     */
    fun isUserLoggedIn(): Observable<AuthViewState> {
        return repo.fetchUserInfo()
                .doOnNext { initialUserInfo ->
                    when (initialUserInfo.exists) {
                        false -> {
                            mAuthViewStateSubject.onNext(mAuthViewStateSubject.requireValue().copy(isLoggedIn = false, userInfo = null))
                        }
                        true -> {
                            mAuthViewStateSubject.onNext(mAuthViewStateSubject.requireValue().copy(isLoggedIn = true, userInfo = initialUserInfo.userInfo))
                        }
                    }
                }.map {
                    mAuthViewStateSubject.value
                }
    }

    /**
     * Keeps the saved auth options in step with remote changes until the view model is disposed.
     */
    fun listenAuthOptionsChange() {
        repo.listenAuthOptionsChange()
                .doOnNext {
                    try {
                        // Reads the "international_support" child as a Boolean. A failing read is
                        // printed and skipped, so the stream keeps running.
                        val intlSupportStatus = it.child("international_support").getValue(Boolean::class.java)
                        repo.saveAuthOptionsInfo(intlSupportStatus)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe {
                    // The value read here is not used. The saving happens in doOnNext above.
                    repo.getAuthOptionsInfo()
                }
    }

    /* Observers */

    fun observeAuthViewState(): Observable<AuthViewState> {
        // hide() stops callers from casting back to the subject and pushing states.
        // distinctUntilChanged drops an emission equal to the previous one, so copies that change
        // nothing do not reach observers.
        return mAuthViewStateSubject.hide().distinctUntilChanged()
    }

    fun observeCodeResendViewState(): Observable<CodeResendViewState> {
        return mCodeResendViewStateSubject.hide().distinctUntilChanged()
    }

    fun observePhoneAuthViewState(): Observable<PhoneAuthViewState> {
        return mPhoneAuthViewStateSubject.hide().distinctUntilChanged()
    }

    fun observeRegistrationViewState(): Observable<RegistrationViewState> {
        return mRegistrationViewStateSubject.hide().distinctUntilChanged()
    }

    fun observeValidationViewState(): Observable<ValidationViewState> {
        return mValidationViewStateSubject.hide().distinctUntilChanged()
    }

    /**
     * Onboarding flags are written straight to the transient store and have no view state.
     */
    fun passIntro() {
        repo.getTransientUserStore().onboardingVisited = true
    }

    fun passLanguageSelector() {
        repo.getTransientUserStore().onboardingLanguageSelected = true
    }

    /**
     * Registers a new user with optional metadata and profile image. The registration state
     * follows the same Idle, Loading, outcome sequence as editUser. On success the user is stored
     * from the token and then the login state is updated.
     */
    fun registerUser(firstName: String,
                     lastName: String,
                     gender: String,
                     city: String,
                     birthDate: String,
                     country: String,
                     metadata: String?,
                     profileImage: RequestBody?) {
        val params = bundleOf().apply {

        }
        params.logEvent("registration_request_begin")
        // UserRegistrationRequest takes country before birthDate, the reverse of this method's
        // parameter order.
        with(UserRegistrationRequest(firstName,lastName,gender,city,country,birthDate,metadata)) {
            repo.register(this, profileImage)
                    .compose(globalHandleError())
                    .map {
                        it.fold({ Result.failure<UserRegistrationResponse>(it) }, {
                            Result.success(it)
                        })
                    }
                    .startWith(Result.loading())
                    .startWith(Result.idle())
                    .onErrorReturn { Result.failure(it) }
                    .`as`(AutoDispose.autoDisposable(this@AuthViewModel))
                    .subscribe {
                        // Registration failures may come as a CompositeException. In that case the
                        // state gets its last inner exception and not the wrapper. Other errors
                        // pass through as they are.
                        when (it) {
                            is Result.Loading ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = true, throwable = null)
                                )
                            is Result.Idle ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = false, throwable = null)
                                )
                            is Result.Failure ->
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = false, throwable = (it.error as? CompositeException)?.exceptions?.last() ?: it.error)
                                )
                            is Result.Success -> {
                                // The first success emission carries only the response. A second
                                // one below adds userInfo once saving has been tried.
                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = true, throwable = null, response = it.data)
                                )

                                val eventData = getJwtBody(it.data.bearerToken)
                                var user: User? = null
                                var userInfo: UserInfo? = null
                                val gson = Gson()
                                // On any exception user is set back to null, so the login state
                                // below reports isLoggedIn false while the response is kept.
                                try {
                                    user = gson.fromJson(eventData, User::class.java)
                                    repo.saveUserInfo(it.data.bearerToken, user)
                                    userInfo = repo.getUserInfo()

                                    setAnalyticsUserId(userInfo.compatId.toString())
                                } catch (e: Exception) {
                                    user = null
                                }

                                mRegistrationViewStateSubject.onNext(
                                        mRegistrationViewStateSubject.requireValue().copy(isLoading = true, throwable = null, response = it.data, userInfo = userInfo)
                                )

                                // The login state is updated inside a coroutine on viewModelScope,
                                // so it is dropped if the view model is cleared. withTimeout
                                // cancels the block if it runs longer than 1500 ms.
                                viewModelScope.launch {
                                    withTimeout(1500) {
                                        val authViewState = mAuthViewStateSubject.requireValue()
                                        val params = bundleOf().apply {

                                        }
                                        params.logEvent("registration_request_complete")
                                        // isLoggedIn depends only on whether the token's user
                                        // parsed and saved. userInfo may be null when it is false.
                                        mAuthViewStateSubject.onNext(authViewState.copy(isLoggedIn = user != null, userInfo = userInfo))
                                    }
                                }

                            }
                        }
                    }
        }
    }


    /**
     * Requests a code for the phone number and writes the phone auth state. On success it stores
     * the auth request id and request time, which resendCode, validateCode and startCountDown
     * read.
     */
    fun requestOTP(phoneNumber: Long) {
        val params = bundleOf().apply {
            // The country code is taken from the transient store, so it must be set before this
            // call to be logged.
            putInt("country_code", getTransientUserStore().countryCode)
        }
        params.logEvent("phone_sms_request_begin")
        with(PhoneAuthRequest(phoneNumber)) {
            repo.requestOTP(this)
                    .compose(globalHandleError())
                    .map {
                        it.fold({ Result.failure<PhoneAuthResponse>(it) }, {
                            Result.success(it)
                        })
                    }
                    .doOnNext {
                        // Runs for the mapped result, whether success or failure, but not for the
                        // prepended Idle and Loading items. So the phone number is stored even
                        // when the request fails.
                        repo.getTransientUserStore().phoneNumber = phoneNumber
                    }
                    .startWith(Result.loading())
                    .startWith(Result.idle())
                    .onErrorReturn { Result.failure(it) }
                    .`as`(AutoDispose.autoDisposable(this@AuthViewModel))
                    .subscribe {
                        when (it) {
                            is Result.Loading ->
                                mPhoneAuthViewStateSubject.onNext(
                                        mPhoneAuthViewStateSubject.requireValue().copy(isLoading = true, throwable = null)
                                )
                            is Result.Idle ->
                                mPhoneAuthViewStateSubject.onNext(
                                        mPhoneAuthViewStateSubject.requireValue().copy(isLoading = false, throwable = null)
                                )
                            is Result.Failure ->
                                mPhoneAuthViewStateSubject.onNext(
                                        mPhoneAuthViewStateSubject.requireValue().copy(isLoading = false, throwable = it.error)
                                )
                            is Result.Success -> {

                                val params = bundleOf().apply {
                                    putInt("country_code", getTransientUserStore().countryCode)
                                }
                                params.logEvent("phone_sms_request_complete")

                                // Storing the request time starts the 60-second window that
                                // startCountDown measures.
                                repo.getTransientUserStore().authRequestId = it.data.authRequestId
                                repo.getTransientUserStore().verificationRequestedTime = System.currentTimeMillis()
                                mPhoneAuthViewStateSubject.onNext(
                                        mPhoneAuthViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = it.data)
                                )
                            }
                        }
                    }
        }
    }

    /**
     * Resends the code for the stored auth request id. It updates only the resend state and leaves
     * the phone auth state alone.
     */
    fun resendCode() {
        // The non-null assertion throws if no id is stored, for example after initialState or
        // before a successful requestOTP.
        with(repo.getTransientUserStore().authRequestId!!) {
            repo.resendOTP(this)
                    .compose(globalHandleError())
                    .map {
                        it.fold({ Result.failure<PhoneAuthResponse>(it) }, {
                            Result.success(it)
                        })
                    }
                    .startWith(Result.loading())
                    .startWith(Result.idle())
                    .onErrorReturn { Result.failure(it) }
                    .`as`(AutoDispose.autoDisposable(this@AuthViewModel))
                    .subscribe {
                        when (it) {
                            is Result.Loading ->
                                mCodeResendViewStateSubject.onNext(
                                        mCodeResendViewStateSubject.requireValue().copy(isLoading = true, throwable = null, response = null)
                                )
                            is Result.Idle ->
                                mCodeResendViewStateSubject.onNext(
                                        mCodeResendViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = null)
                                )
                            is Result.Failure ->
                                mCodeResendViewStateSubject.onNext(
                                        mCodeResendViewStateSubject.requireValue().copy(isLoading = false, throwable = it.error, response = null)
                                )
                            is Result.Success -> {

                                val params = bundleOf().apply {
                                    putInt("country_code", getTransientUserStore().countryCode)
                                }
                                params.logEvent("phone_sms_resend")

                                // A resend replaces both the request id and the request time, so
                                // later validation and countdowns use the new request.
                                repo.getTransientUserStore().authRequestId = it.data.authRequestId
                                repo.getTransientUserStore().verificationRequestedTime = System.currentTimeMillis()
                                mCodeResendViewStateSubject.onNext(
                                        mCodeResendViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = it.data)
                                )
                            }
                        }
                    }
        }
    }

    /**
     * Last timer made by startCountDown. Each call replaces it and does not cancel the one before.
     */
    var countdown: CountDownTimer? = null

    /**
     * Returns a LiveData that counts down to 60 s after the last code request. Example: a code
     * requested 15 000 ms ago gives remaining 45 000, so ticks go out about every 1000 ms and the
     * final value is 0.
     */
    fun startCountDown(): LiveData<Long> {

        val countDownLiveData = MutableLiveData<Long>()
        val currentTimer = System.currentTimeMillis()
        val requestedTimer = repo.getTransientUserStore().verificationRequestedTime + 60 * 1000
        var remaining = requestedTimer - currentTimer
        // Caps the wait at 60 000 ms. A remaining value above that happens only if the stored
        // request time is later than the current clock.
        if (remaining > 60 * 1000) {
            remaining = 60 * 1000
        }
        countdown = object : CountDownTimer(remaining, 1000) {
            override fun onFinish() {
                // onFinish posts 0, so observers see the same end value whether or not the last
                // tick came exactly at zero.
                countDownLiveData.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                countDownLiveData.value = millisUntilFinished
            }
        }.start()
        return countDownLiveData
    }


    /**
     * Validates the code against the pending auth request.
     * An empty code or a missing auth request id yields a validation error.
     */
    fun validateCode(code: String) {
        // Empty codes are rejected here without a network call or analytics event.
        if (code.isEmpty()) {
            mValidationViewStateSubject.onNext(
                    mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = Errors.ValidationError, response = null)
            )
            return
        }
        val authRequestId = repo.getTransientUserStore().authRequestId
        // No pending request id also gives ValidationError. That state is the same as for an empty
        // code.
        if (authRequestId == null) {
            mValidationViewStateSubject.onNext(
                    mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = Errors.ValidationError, response = null)
            )
            return
        }

        val params = bundleOf().apply {

        }
        params.logEvent("code_validation_request_begin")

        // Device metadata is sent along with the request id and the code.
        with(ValidateCodeRequest(authRequestId, code, Metadata(getDeviceMetaData()))) {
            repo.validateCode(this)
                    .compose(globalHandleError())
                    .map {
                        it.fold({ Result.failure<ValidateCodeResponse>(it) }, {
                            Result.success(it)
                        })
                    }
                    .startWith(Result.loading())
                    .startWith(Result.idle())
                    .onErrorReturn { Result.failure(it) }
                    .`as`(AutoDispose.autoDisposable(this@AuthViewModel))
                    .subscribe {
                        when (it) {
                            is Result.Loading ->
                                mValidationViewStateSubject.onNext(
                                        mValidationViewStateSubject.requireValue().copy(isLoading = true, throwable = null, response = null)
                                )
                            is Result.Idle ->
                                mValidationViewStateSubject.onNext(
                                        mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = null)
                                )
                            is Result.Failure ->
                                mValidationViewStateSubject.onNext(
                                        mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = it.error, response = null)
                                )
                            is Result.Success -> {
                                // The validation response is published before any login handling,
                                // so observers can read isNewUser and send new users to
                                // registration.
                                mValidationViewStateSubject.onNext(
                                        mValidationViewStateSubject.requireValue().copy(isLoading = false, throwable = null, response = it.data)
                                )
                                // Only existing users are logged in here. For new users, the login
                                // state is left for registerUser to update.
                                if (!it.data.isNewUser) {
                                    // The auth state is read before parsing and saving, and the
                                    // copy of that value is what gets emitted below.
                                    val authViewState = mAuthViewStateSubject.requireValue()
                                    val eventData = getJwtBody(it.data.bearerToken)
                                    var user: User? = null
                                    var userInfo: UserInfo? = null
                                    val gson = Gson()
                                    try {
                                        user = gson.fromJson(eventData, User::class.java)
                                        repo.saveUserInfo(it.data.bearerToken, user)
                                        userInfo = repo.getUserInfo()

                                        setAnalyticsUserId(userInfo.compatId.toString())
                                    } catch (e: Exception) {
                                        user = null
                                    }

                                    // A parse or save failure sets user back to null, so the state
                                    // reports not logged in and no error is shown.
                                    mAuthViewStateSubject.onNext(authViewState.copy(isLoggedIn = user != null, userInfo = userInfo))
                                }
                                val params = bundleOf().apply {
                                }
                                // This completion event is logged for every successful validation,
                                // new user or not.
                                params.logEvent("code_validation_request_complete")
                            }
                        }
                    }
        }
    }

    companion object {
        /**
         * ViewModelProviders returns the instance already held for this fragment, or creates one
         * with AuthViewModelFactory. The repo given is used only when creating a new instance.
         */
        fun instance(fragment: Fragment, repo: AuthDataSourceRepository): AuthViewModel {
            return ViewModelProviders.of(fragment, AuthViewModelFactory(repo)).get(AuthViewModel::class.java)
        }

        /**
         * Activity-scoped variant: fragments of the same activity that use it share one view model
         * and its state.
         */
        fun instance(activity: FragmentActivity, repo: AuthDataSourceRepository): AuthViewModel {
            return ViewModelProviders.of(activity, AuthViewModelFactory(repo)).get(AuthViewModel::class.java)
        }
    }
}

/* Current value of the subject; throws if the subject holds none. */
private inline fun <reified T : Any> BehaviorSubject<T>.requireValue(): T =
        value ?: throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")
