/*
 * Gives binding clients a new MedaAuthenticator's binder only for the account-authenticator
 * action; any other bind intent receives null.
 */
package com.obmera.medachat.service.user

import android.accounts.AccountManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        if (intent.action == AccountManager.ACTION_AUTHENTICATOR_INTENT) {
            return MedaAuthenticator(this).iBinder
        }

        return null
    }
}
