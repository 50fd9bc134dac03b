/*
 * Connects the auth screens to one remote and one local data source: network calls go to the
 * remote source and storage calls go to the local one. For OTP request, OTP resend, code
 * validation, registration and profile edit, the remote Flowable is returned as is, with a
 * doOnNext side effect added that acts only on Either.Right items. That effect either stores the
 * OTP expiry time, stores transient user data, or tells every OnLoadListener manager that the user
 * is registered. Because doOnNext is lazy, none of these side effects happen until the caller
 * subscribes. The local-section methods just forward to the local source.
 */
package com.obmera.medachat.ui.auth

import arrow.core.Either

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.appstate.OnLoadListener
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.bean.EditUserRequest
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
import com.google.firebase.database.DataSnapshot

import io.reactivex.Flowable
import io.reactivex.Observable

import okhttp3.RequestBody

import timber.log.Timber

class AuthDataSourceRepository(
    remoteDataSource: AuthRemoteDataSource,
    localDataSource: AuthLocalDataSource
) : BaseRepositoryBoth<AuthRemoteDataSource, AuthLocalDataSource>(
    remoteDataSource,
    localDataSource
) {

    // region Remote

    fun checkAccount() {
        // The local account is created first, and then the local phone book contacts are read and
        // passed to the remote sync.
        localDataSource.createAccount()
        remoteDataSource.initializeSync(localDataSource.getPhoneBookContacts())
    }

    fun listenAuthOptionsChange(): Observable<DataSnapshot> {
        return remoteDataSource.listenAuthOptionsChange()
    }

    /**
     * A Right item causes its expiryDateTime to be saved locally, while a Left item passes through
     * with no local write; either way the same item reaches the caller.
     */
    fun requestOTP(phoneAuthRequest: PhoneAuthRequest): Flowable<Either<Errors, PhoneAuthResponse>> {
        val loadingResponseFlowable: Flowable<Either<Errors, PhoneAuthResponse>> =
            remoteDataSource.requestOTP(phoneAuthRequest)
                .doOnNext {
                    when (val value = it) {
                        is Either.Right -> {
                            // The save is subscribed on its own here, and its completion only
                            // writes a log line, so the outer emission does not wait for the write
                            // to finish.
                            localDataSource
                                .saveExpireDateTime(value.b.expiryDateTime)
                                .subscribe {
                                    Timber.d("${javaClass.simpleName}Data saved")
                                }
                        }
                        is Either.Left -> {

                        }
                    }
                }
        return loadingResponseFlowable
    }

    /**
     * This adds the same Right-only expiry save as requestOTP, for a resend that is identified by
     * requestId.
     */
    fun resendOTP(requestId: String): Flowable<Either<Errors, PhoneAuthResponse>> {
        val resendResponse = remoteDataSource.resendOTP(requestId)
            .doOnNext {
                when (val value = it) {
                    is Either.Right -> {
                        localDataSource.saveExpireDateTime(value.b.expiryDateTime)
                            .subscribe { Timber.d("${javaClass.simpleName}Data saved") }
                    }
                    else -> {}
                }
            }
        return resendResponse
    }

    fun validateCode(validateCodeRequest: ValidateCodeRequest): Flowable<Either<Errors, ValidateCodeResponse>> {

        val validateCodeResponse = remoteDataSource.validateCode(validateCodeRequest)
            .doOnNext {
                when (val value = it) {
                    is Either.Right -> {
                        // Both isNewUser and the bearer token are stored, and the completion
                        // callback is switched to the UI scheduler before listeners are notified.
                        localDataSource.saveTransientUserData(
                            value.b.isNewUser, value.b.bearerToken
                        ).observeOn(RxSchedulers.ui)
                            .subscribe {
                                // Only returning users (isNewUser false) are announced as
                                // registered here; for a new user, register sends the notification
                                // instead.
                                if (!value.b.isNewUser) {
                                    // The `!!` throws if getManagers returns null for
                                    // OnLoadListener; otherwise every returned listener gets
                                    // isRegistered(true).
                                    MedaApplication.INSTANCE.getManagers(OnLoadListener::class.java)!!
                                        .forEach { it.isRegistered(true) }
                                }
                            }
                    }
                    else -> {}
                }
            }
        return validateCodeResponse
    }

    fun register(
        userRegistrationRequest: UserRegistrationRequest,
        profileImage: RequestBody?
    ): Flowable<Either<Errors, UserRegistrationResponse>> {
        val registerResponse = remoteDataSource.register(userRegistrationRequest, profileImage)
            .doOnNext {
                when (val value = it) {
                    is Either.Right -> {
                        // A successful registration notifies every OnLoadListener, and it does
                        // this without saving anything locally first.
                        MedaApplication.INSTANCE.getManagers(OnLoadListener::class.java)!!
                            .forEach { it.isRegistered(true) }
                    }
                    else -> {}
                }
            }
        return registerResponse

    }


    fun edit(
        userRegistrationRequest: EditUserRequest,
        profileImage: RequestBody?
    ): Flowable<Either<Errors, UserRegistrationResponse>> {
        val registerResponse = remoteDataSource.edit(userRegistrationRequest, profileImage)
            .doOnNext {
                when (val value = it) {
                    is Either.Right -> {
                        // A successful edit sends the same isRegistered(true) notification that
                        // register does.
                        MedaApplication.INSTANCE.getManagers(OnLoadListener::class.java)!!
                            .forEach { it.isRegistered(true) }
                    }
                    else -> {}
                }
            }
        return registerResponse

    }

    /**
     * This calls the same localDataSource.reset() that resetUserInfo calls.
     */
    fun reset() {
        localDataSource.reset()
    }

    // region Local

    fun resetUserInfo() {
        localDataSource.reset()
    }

    //auth options
    fun getAuthOptionsInfo(): AuthOptionInfo {
        return localDataSource.getAuthOptionsInfo()
    }

    fun saveAuthOptionsInfo(internationalSupport: Boolean?) {
        localDataSource.saveAuthOptionsInfo(internationalSupport)
    }


    //auth data
    fun saveUserInfo(bearerToken: String, info: User) {
        localDataSource.saveUserInfo(bearerToken, info)
    }

    fun fetchTransientUserData(): Observable<TransientUserData> {
        return localDataSource.fetchTransientUserData()
    }

    fun fetchUserInfo(): Observable<UserInfoData> {
        return localDataSource.fetchUserInfoData()
    }

    fun getUserInfo(): UserInfo {
        return localDataSource.getUserInfo()
    }

    fun getTransientUserStore(): TransientUserStore {
        return localDataSource.getTransientUserStore()
    }


    companion object {
        const val KEY_INTERNATIONAL_SUPPORT = "international_support"
    }
}
