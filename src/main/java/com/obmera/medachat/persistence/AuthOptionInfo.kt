/*
 * Holds one SharedPreferences-backed boolean, internationalSupport. The companion builds instances
 * from a SharedPreferences through the constructor reference.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.boolean

class AuthOptionInfo(
    preferences: SharedPreferences
) {
    var internationalSupport by preferences.boolean("internationalSupport")

    companion object: SingletonHolderSingleArg<AuthOptionInfo, SharedPreferences>(::AuthOptionInfo)
}
