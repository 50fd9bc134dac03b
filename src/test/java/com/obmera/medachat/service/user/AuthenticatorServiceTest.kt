/*
 * Checks that the manifest declares AuthenticatorService for the account authenticator action in
 * the app's package, and that its onBind answers only that action. The plain Application keeps the
 * app's own start-up out of the test.
 */
package com.obmera.medachat.service.user

import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticatorServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun accountManagerFindsAndBindsTheAuthenticator() {
        val action = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // single() fails if no service, or more than one, answers the action.
        val found = app.packageManager.queryIntentServices(action, 0).single().serviceInfo
        assertEquals(AuthenticatorService::class.java.name, found.name)

        val service = Robolectric.buildService(AuthenticatorService::class.java).create().get()
        assertNotNull(service.onBind(action))
        // Any other action binds to nothing.
        assertNull(service.onBind(Intent("other")))
    }
}
