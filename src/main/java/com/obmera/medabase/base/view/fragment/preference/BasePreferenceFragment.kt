/*
 * A base preference fragment whose subclasses supply only an XML resource; onCreatePreferences
 * inflates that resource, starting at rootKey when the framework passes one. The title and
 * up-arrow helpers act on the host activity and do nothing while none is attached.
 */
package com.obmera.medabase.base.view.fragment.preference

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.obmera.medabase.ext.setScreenName

/**
 * A preference screen built from the XML resource [preferenceId].
 */
abstract class BasePreferenceFragment : InjectionPreferenceFragment() {

    /**
     * Must name a preference XML resource.
     */
    abstract val preferenceId: Int

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A non-null rootKey shows only the subtree under that preference key.
        setPreferencesFromResource(preferenceId, rootKey)
    }

    fun setTitle(@StringRes title: Int) {
        activity?.setTitle(title)
    }

    /** Shows the action bar's up arrow. */
    fun setHomeAsUp() {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setCurrentScreen(screenName: String) = setScreenName(screenName)
}
