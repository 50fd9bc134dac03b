/*
 * Exposes two settings, a beta package id and a beta-join visibility flag, that are read from and
 * written to SharedPreferences through delegates under fixed keys.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.boolean
import com.obmera.medabase.util.prefs.string

class ShiOptionsInfo(preferences: SharedPreferences) {

    companion object : SingletonHolderSingleArg<ShiOptionsInfo, SharedPreferences>(::ShiOptionsInfo)

    var betaPackageId by string(preferences, "betaPackageId")
    var showBetaJoin: Boolean by boolean(preferences, "showBetaJoin")
}
