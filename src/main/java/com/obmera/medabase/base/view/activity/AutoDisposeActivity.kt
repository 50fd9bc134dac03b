/*
 * Gives subclasses an AutoDispose scope provider tied to this activity.
 */
package com.obmera.medabase.base.view.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class AutoDisposeActivity : AppCompatActivity() {

    /**
     * Built on first access; subscriptions scoped with it are disposed at ON_DESTROY.
     */
    protected val scopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }
}
