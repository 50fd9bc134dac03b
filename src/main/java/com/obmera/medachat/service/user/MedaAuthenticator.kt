/*
 * An account authenticator whose binder is handed to the system by AuthenticatorService. Each
 * overridden operation, from adding an account and confirming credentials to returning tokens,
 * labels and feature checks, returns null without reading its arguments or using the response
 * object.
 */
package com.obmera.medachat.service.user

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.os.Bundle

/**
 * The context goes straight to AbstractAccountAuthenticator, which builds the binder that
 * AuthenticatorService returns through iBinder.
 */
class MedaAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {
    override fun addAccount(accountAuthenticatorResponse: AccountAuthenticatorResponse?, s: String?, s2: String?, strings: Array<out String>?, bundle: Bundle?): Bundle? {
        return null
    }

    override fun confirmCredentials(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, bundle: Bundle): Bundle? {
        return null

    }

    override fun editProperties(accountAuthenticatorResponse: AccountAuthenticatorResponse, s: String): Bundle? {
        return null

    }

    override fun getAuthToken(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, s: String, bundle: Bundle): Bundle? {
        return null

    }

    override fun getAuthTokenLabel(s: String): String? {
        return null

    }

    override fun hasFeatures(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, strings: Array<out String>): Bundle? {
        return null

    }

    override fun updateCredentials(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, s: String, bundle: Bundle): Bundle? {
        return null

    }

}
