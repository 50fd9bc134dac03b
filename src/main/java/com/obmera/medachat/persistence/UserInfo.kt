/*
 * Keeps the signed-in user's details in SharedPreferences, one key per property. Each property is
 * delegated to a typed helper, so assignments and reads go through that helper under the named
 * key. The isRegistered stream watches the bearerToken key, and the companion hands out a single
 * instance built from one SharedPreferences.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.int
import com.obmera.medabase.util.prefs.long
import com.obmera.medabase.util.prefs.observeChangesString
import com.obmera.medabase.util.prefs.string
import io.reactivex.Observable

class UserInfo(preferences: SharedPreferences) {

    /**
     * Only the bearer token is given an explicit default, the empty string.
     */
    var bearerToken by preferences.string("bearerToken", "")
    var medaId by preferences.int("medaId")
    var issuedAt by preferences.long("issuedAt")
    var expiryDate by preferences.long("expiryDate")
    var email by preferences.string("email")
    var firstName by preferences.string("firstName")
    var familyName by preferences.string("familyName")
    var preferredUsername by preferences.long("preferredUsername")
    var sessionId by preferences.string("sessionId")
    var jid by preferences.string("jid")
    var legacyId by preferences.int("legacyId")
    var compatId by preferences.int("compatId")

        // Emits whenever the stored bearer token changes
        var isRegistered: Observable<Boolean> = preferences.observeChangesString("bearerToken")

    /**
     * The UserInfo constructor is passed as the factory, so SharedPreferences is the single
     * argument that builds the held instance.
     */
    companion object : SingletonHolderSingleArg<UserInfo, SharedPreferences>(::UserInfo)
}
