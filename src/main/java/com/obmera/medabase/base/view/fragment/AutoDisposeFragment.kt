/*
 * Gives fragment subclasses AutoDispose scope providers, each built lazily on first access.
 */
package com.obmera.medabase.base.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class AutoDisposeFragment : Fragment() {

    protected val scopeProviderOnDestroy by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }
    /**
     * Disposes subscriptions at ON_STOP, earlier than the ON_DESTROY provider above.
     */
    protected val scopeProviderOnStop by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)
    }
}
