/*
 * Exposes title, topActions and isVisible as properties backed by SharedPreferences delegates
 * under those key names. The companion builds instances from a SharedPreferences through the
 * constructor reference.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.boolean
import com.obmera.medabase.util.prefs.int
import com.obmera.medabase.util.prefs.string

class AppActionInfo(
    preferences: SharedPreferences
) {
    var title by preferences.string("title")
    /**
     * The value 5 is passed to the int delegate along with the key.
     */
    var topActions by preferences.int("topActions", 5)
    var isVisible by preferences.boolean("isVisible")

    companion object: SingletonHolderSingleArg<AppActionInfo, SharedPreferences>(::AppActionInfo)
}
