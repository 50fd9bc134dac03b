/*
 * Wraps the activity context in the locale from LocaleHelper.language, keeps the unwrapped
 * context, then inflates layoutId and calls setupToolbar.
 */
package com.obmera.medabase.base.view.activity

import android.content.Context
import android.os.Bundle
import com.obmera.medabase.util.ContextWrapper
import com.obmera.medabase.util.LocaleHelper
import java.util.Locale

abstract class BaseActivity : InjectionActivity() {

    /**
     * Unwrapped context; null until attachBaseContext runs.
     */
    var primaryBaseActivity: Context? = null

    override fun attachBaseContext(newBase: Context?) {
        primaryBaseActivity = newBase
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale(LocaleHelper.language)))
    }

    abstract val layoutId: Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Called after setContentView so overrides can look up views inflated from layoutId.
        setupToolbar()
    }


    protected open fun setupToolbar() {}
}
