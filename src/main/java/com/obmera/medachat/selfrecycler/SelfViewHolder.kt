/*
 * Base view holder that is also its own lifecycle owner, so observers can be scoped to one row.
 * Attaching moves it to CREATED and detaching to DESTROYED. The bind and recycle hooks are left
 * empty for subclasses.
 */
package com.obmera.medachat.selfrecycler

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * Self RecyclerView ViewHolder
 *
 *
 * @note extend this always you should
 */
open class SelfViewHolder<S>(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer, LifecycleOwner {

    /**
     * Starts at INITIALIZED; subclasses that override onAttach or onDetach without calling super
     * leave this state unchanged.
     */
    private val lifecycleRegistry = LifecycleRegistry(this).apply {
        currentState = Lifecycle.State.INITIALIZED
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    open fun onSelfegnaHolderBind(item: S, position: Int) {}

    open fun onRecycled(item: S) {}

    open fun onAttach(item: S) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    open fun onDetach(item: S) {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

}
