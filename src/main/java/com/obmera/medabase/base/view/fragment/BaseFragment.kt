package com.obmera.medabase.base.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.obmera.medabase.ext.setScreenName
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import me.toptas.fancyshowcase.FancyShowCaseView

/**
 * A fragment that inflates [layoutId] and keeps the showcase it currently shows.
 */
abstract class BaseFragment : InjectionFragment() {

    abstract val layoutId: Int

    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

    /** The hosting activity's action bar, if it has one. */
    protected val supportActionBar get() = (activity as? AppCompatActivity)?.supportActionBar

    fun setTitle(@StringRes title: Int) {
        activity?.setTitle(title)
    }

    fun setTitle(title: String) {
        activity?.title = title
    }

    /** Shows the action bar's up arrow. */
    fun setHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setCurrentScreen(screenName: String) = setScreenName(screenName)

    /** Sets the window's soft input adjust and state modes. */
    fun setWindowSoftInputMode(adjust: Int, state: Int) {
        activity?.window?.setSoftInputMode(adjust or state)
    }

    private var showCaseView: FancyShowCaseView? = null

    fun setShowCaseView(showCaseView: FancyShowCaseView?) {
        this.showCaseView = showCaseView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onDestroyView() {
        showCaseView?.hide()
        showCaseView = null
        super.onDestroyView()
    }
}
