/*
 * Holds the client-side authentication state. It exposes the injected transient-registration,
 * user, auth-option and phone-book stores, writes tokens and profile fields into them, and keeps
 * the device's AccountManager accounts of the app's account type in step with the stored user. The
 * fetch methods report whether a non-empty bearer token is present. createAccount reads medaId and
 * sessionId from UserInfo, so saveUserInfo has to run first for the account to get the right name
 * and password.
 */
package com.obmera.medachat.ui.auth

import android.accounts.Account
import android.accounts.AccountManager

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.AuthOptionInfo
import com.obmera.medachat.persistence.PhoneBookContacts
import com.obmera.medachat.persistence.TransientUserStore
import com.obmera.medachat.persistence.User
import com.obmera.medachat.persistence.UserInfo

import io.reactivex.Completable
import io.reactivex.Observable

import timber.log.Timber

class AuthLocalDataSource(
    private val transientUserStore: TransientUserStore,
    private val userInfo: UserInfo,
    private val authOptionInfo: AuthOptionInfo,
    private val phoneBookContacts: PhoneBookContacts
) :
    ILocalDataSource {

    /**
     * Makes the stored user the only account of the app type. With no accounts, it adds one. If
     * the first listed account is not named after medaId, all are removed and a new one is added.
     * If the first matches, only the others are removed. Example: accounts "7" and "42" with
     * medaId 42 removes both, because "7" is first, then adds "42".
     */
    fun createAccount() {
        if(getAccountsCount() > 0) {
            if(!isAccountAvailable(userInfo.medaId.toString())) {
                deleteAccounts()
                proceedCreateAccount()
            } else if(accountWithout(userInfo.medaId.toString()) > 0) {
                deleteOtherAccounts(userInfo.medaId.toString())
            }
        } else {
            proceedCreateAccount()
        }
    }

    /**
     * A non-empty registration token yields true with the store, and an empty one yields false
     * with null. A null token throws while the argument to just is evaluated, so the caller gets
     * the exception directly, not through onError.
     */
    fun fetchTransientUserData(): Observable<TransientUserData> {
        return Observable.just(
            when (transientUserStore.registrationBearerToken?.isNotEmpty()) {
                true -> TransientUserData(true, transientUserStore)
                false -> TransientUserData(false, null)
                null -> throw RuntimeException("There is no registered token")
            }
        )
    }

    /**
     * Applies the same three-way check as fetchTransientUserData, this time to the user's bearer
     * token.
     */
    fun fetchUserInfoData(): Observable<UserInfoData> {
        return Observable.just(
            when (userInfo.bearerToken?.isNotEmpty()) {
                true -> UserInfoData(true, userInfo)
                false -> UserInfoData(false,null)
                null -> throw RuntimeException("There is no registered token")
            }
        )
    }

    fun getAuthOptionsInfo(): AuthOptionInfo {
        return authOptionInfo
    }

    fun getPhoneBookContacts(): PhoneBookContacts {
        return phoneBookContacts
    }

    fun getTransientUserStore(): TransientUserStore {
        return transientUserStore
    }

    fun getUserInfo(): UserInfo {
        return userInfo
    }

    /**
     * Only the AccountManager accounts are removed here; none of the stores is cleared by this
     * call.
     */
    fun reset() {
        deleteAccounts()
    }

    fun saveAuthOptionsInfo(internationalSupport: Boolean?) {
        authOptionInfo.internationalSupport = internationalSupport!!
    }

    /**
     * Nothing is stored until the returned Completable is subscribed.
     */
    fun saveExpireDateTime(verificationExpiryDateTime: Long): Completable {
        return Completable.fromAction {
            transientUserStore.verificationExpiryDateTime = verificationExpiryDateTime
        }
    }

    /**
     * Like saveExpireDateTime, this writes only on subscription, and it sets isNewUser before the
     * token.
     */
    fun saveTransientUserData(isNewUser: Boolean, bearerToken: String) : Completable {
        return Completable.fromAction {
            transientUserStore.isNewUser = isNewUser
            transientUserStore.registrationBearerToken = bearerToken
        }
    }

    /**
     * Copies the token and profile fields synchronously, without waiting for any subscriber.
     */
    fun saveUserInfo(bearerToken: String, info: User) {
        userInfo.bearerToken = bearerToken
        userInfo.medaId = info.medaId
        userInfo.issuedAt = info.issuedAt
        userInfo.expiryDate = info.expiryDate
        userInfo.email = info.email
        userInfo.firstName = info.firstName
        userInfo.familyName = info.familyName
        userInfo.preferredUsername = info.preferredUsername
        userInfo.sessionId = info.sessionId
        userInfo.jid = info.jid
        userInfo.legacyId = info.legacyId
        // This reads userInfo.legacyId, so it must stay after the assignment above. legacyId 0
        // with medaId 42 gives compatId 42, while legacyId 5 gives 5.
        userInfo.compatId = if (userInfo.legacyId != 0) info.legacyId else info.medaId
    }

    /**
     * Counts accounts of the app type whose name differs from accountName; 0 means the named
     * account stands alone or no accounts exist.
     */
    private fun accountWithout(accountName: String): Int {
        var count = 0
        val am = AccountManager.get(MedaApplication.INSTANCE.applicationContext)
        val accounts = am.getAccountsByType(MedaApplication.INSTANCE.getString(R.string.meda_account_type))
        for(account in accounts) {
            if(account.name != accountName) {
                count += 1
            }
        }

        return count
    }

    private fun deleteAccounts() {
        val am = AccountManager.get(MedaApplication.INSTANCE.applicationContext)
        val accounts = am.getAccountsByType(MedaApplication.INSTANCE.getString(R.string.meda_account_type))
        for(account in accounts) {
            am.removeAccount(account, null, null)
        }
    }

    private fun deleteOtherAccounts(accountName: String) {
        val am = AccountManager.get(MedaApplication.INSTANCE.applicationContext)
        val accounts = am.getAccountsByType(MedaApplication.INSTANCE.getString(R.string.meda_account_type))

        for(account in accounts) {
            if(account.name != accountName) {
                am.removeAccount(account, null, null)
            }
        }
    }

    private fun getAccountsCount(): Int {
        val am = AccountManager.get(MedaApplication.INSTANCE.applicationContext)
        val accounts = am.getAccountsByType(MedaApplication.INSTANCE.getString(R.string.meda_account_type))
        return accounts.size
    }

    /**
     * Looks only at the first account in the returned array; with no accounts the result is false.
     */
    private fun isAccountAvailable(accountName: String): Boolean {
        val am = AccountManager.get(MedaApplication.INSTANCE.applicationContext)
        val accounts = am.getAccountsByType(MedaApplication.INSTANCE.getString(R.string.meda_account_type))
        if(accounts.isNotEmpty()) {
            return (accounts[0].name == accountName)
        } else {
            return false
        }
    }

    /**
     * The account name is medaId as text and its password is sessionId. A false result from
     * addAccountExplicitly is only logged, so createAccount carries on either way.
     */
    private fun proceedCreateAccount() {
        val user = Account(userInfo.medaId.toString(), MedaApplication.INSTANCE.getString(R.string.meda_account_type))
        val accountManager = AccountManager.get(MedaApplication.INSTANCE)
        val createSuccess = accountManager.addAccountExplicitly(user, userInfo.sessionId, null)
        if (createSuccess) {
            Timber.d("Account created")
        } else {
            Timber.d("Account creation failed. Look at previous logs to investigate")
        }
    }
}
