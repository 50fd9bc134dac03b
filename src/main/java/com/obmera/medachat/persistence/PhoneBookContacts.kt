/*
 * Keeps a long under lastTimeUpdated and the contacts as one string in SharedPreferences. The
 * companion builds instances from a SharedPreferences.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.long
import com.obmera.medabase.util.prefs.string

class PhoneBookContacts(
    preferences: SharedPreferences
) {
    var lastTimeUpdated by preferences.long("lastTimeUpdated")
    /**
     * The property is named contacts, but it reads and writes the key phoneBookContacts.
     */
    var contacts by preferences.string("phoneBookContacts")

    companion object: SingletonHolderSingleArg<PhoneBookContacts, SharedPreferences>(::PhoneBookContacts)
}
