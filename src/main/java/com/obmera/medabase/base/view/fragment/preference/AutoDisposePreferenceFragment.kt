/*
 * Gives preference fragments two lazily created AutoDispose scope providers, one ending at
 * ON_DESTROY and one at ON_STOP, so subclasses can tie subscriptions to either lifecycle point.
 */
package com.obmera.medabase.base.view.fragment.preference

import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceFragmentCompat
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class AutoDisposePreferenceFragment: PreferenceFragmentCompat() {
    protected val scopeProviderOnDestroy: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

    protected val scopeProviderOnStop: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)
    }
}
