/*
 * Base for paged RecyclerView adapters that also act as their own LifecycleOwner. The shared
 * registry starts INITIALIZED, becomes CREATED whenever an item view attaches, and becomes
 * DESTROYED when the adapter leaves its RecyclerView. Items count as the same when their contentId
 * matches and as unchanged when they are equal. Subclasses supply the data source factory, page
 * config and fetching state. Bind, attach, detach and recycle events are passed on with the item
 * at the holder's current adapter position.
 */
package com.obmera.medachat.selfrecycler

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.paging.PositionalDataSource
import androidx.paging.RoomFactoryWrapper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractSelfAdapter<S : Selfegna, VH : SelfViewHolder<S>> :
    PagedListAdapter<S, VH>(
        object : DiffUtil.ItemCallback<S>() {
            override fun areItemsTheSame(oldItem: S, newItem: S): Boolean =
                oldItem.contentId == newItem.contentId

            override fun areContentsTheSame(oldItem: S, newItem: S): Boolean = oldItem == newItem
        }
    ), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<Selfegna>() {
            override fun areItemsTheSame(oldItem: Selfegna, newItem: Selfegna): Boolean =
                oldItem.contentId == newItem.contentId

            override fun areContentsTheSame(oldItem: Selfegna, newItem: Selfegna): Boolean =
                oldItem == newItem
        }
    }

    abstract fun getDataSource(): DataSource.Factory<Int, Selfegna>

    fun livePagedListBuilder(): LivePagedListBuilder<Int, Selfegna> {
        // A source is created here only to test its kind; the builder receives the factory, which
        // makes its own sources.
        val source = getDataSource().create()
        return if (source is PositionalDataSource<*>)
            // Positional sources go through RoomFactoryWrapper before being handed to the builder.
            LivePagedListBuilder<Int, Selfegna>(RoomFactoryWrapper(getDataSource()), config)
        else LivePagedListBuilder(getDataSource(), config)
    }

    abstract var fetchingState: LiveData<FetchingState>
    abstract val config: PagedList.Config

    init {
        lifecycleRegistry.markState(Lifecycle.State.INITIALIZED)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Requires a loaded item at this position; a null from getItem, as with placeholders,
        // makes the !! throw.
        holder.onSelfegnaHolderBind(getItem(position)!!, position)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        // Any attached view moves the shared lifecycle to CREATED; this class never advances it
        // further.
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
        holder.onPosition {
            holder.onAttach(getItem(it)!!)
        }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        holder.onPosition {
            holder.onDetach(getItem(it)!!)
        }
    }

    // The shared lifecycle is marked DESTROYED only when the adapter leaves its RecyclerView.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
    }

    override fun onViewRecycled(holder: VH) {
        holder.onPosition {
            onRecycled(getItem(it)!!)
        }
    }


    // Runs block only while the holder has a real adapter position, so detach and recycle events
    // for unbound holders are skipped.
    private fun <H : RecyclerView.ViewHolder> H.onPosition(block: H.(Int) -> Unit) {
        val adapterPosition = this.adapterPosition
        if (adapterPosition != RecyclerView.NO_POSITION) {
            block(adapterPosition)
        }
    }

    /**
     * From PagedList adapter
     */
    fun itemAt(position: Int): S? {
        // Returns null where the paged list holds no loaded item, unlike the bind path.
        return getItem(position)
    }

}
