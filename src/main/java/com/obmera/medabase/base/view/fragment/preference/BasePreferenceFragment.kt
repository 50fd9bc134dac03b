package com.obmera.medabase.base.view.fragment.preference

import android.os.Bundle

/**
 * A preference screen built from the XML resource [preferenceId].
 */
abstract class BasePreferenceFragment : InjectionPreferenceFragment() {

    abstract val preferenceId: Int

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(preferenceId, rootKey)
    }
}
