/*
 * Keeps the loadedAtLeastOnce flag in SharedPreferences through a boolean delegate. The companion
 * builds instances from a SharedPreferences through the constructor reference.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.boolean

class ContactsInfo(
    preferences: SharedPreferences
) {
    var loadedAtLeastOnce by preferences.boolean("loadedAtLeastOnce")

    companion object: SingletonHolderSingleArg<ContactsInfo, SharedPreferences>(::ContactsInfo)
}
