/*
 * Records details of an available app update, namely version codes and name, APK URL, description
 * and last ignored version, as properties delegated to SharedPreferences under fixed keys.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.int
import com.obmera.medabase.util.prefs.string

class UpdateInfo(preferences: SharedPreferences) {

    companion object : SingletonHolderSingleArg<UpdateInfo, SharedPreferences>(::UpdateInfo)

    var latestVersionCode: Int by int(preferences, "latestVersionCode")

    var latestVersionName: String? by string(preferences, "latestVersionName")

    var lastForcedVersionCode: Int by int(preferences, "lastForcedVersionCode")

    var apkUrl: String? by string(preferences, "apkUrl")

    var description: String? by string(preferences, "description")

    /**
     * No default is passed for any property here, so every value falls back to whatever the
     * delegate supplies.
     */
    var lastIgnoredVersion: Int by int(preferences, "lastIgnoredVersion")

}
