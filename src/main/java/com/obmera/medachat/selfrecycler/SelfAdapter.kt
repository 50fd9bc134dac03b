/*
 * Paged adapter whose view types come from item classes: each item's class hash code is its view
 * type, and that number keys a map of registered SelfSeri entries giving the holder factory, grid
 * span size and staggered full-span flag. Callers register entries with setItemBuilder, may set
 * the config and boundary callback, then call initDataListener, which builds LiveData from the
 * lazily created builder and submits every new PagedList. A view type with no registered entry
 * makes holder creation fail.
 */
package com.obmera.medachat.selfrecycler

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Default config: pages of 10, a first load hinting 20, further loads 5 items before the end, at
 * most 50 items kept, and placeholders off, which the base class's non-null item access relies on.
 */
class SelfAdapter(
        private val dataSource: DataSource.Factory<Int, Selfegna>,
        override var config: PagedList.Config = PagedList.Config.Builder()
                .setPageSize(10)
                .setPrefetchDistance(5)
                .setEnablePlaceholders(false)
                .setMaxSize(50)
                .setInitialLoadSizeHint(20)
                .build(),
        override var fetchingState: LiveData<FetchingState> = MutableLiveData()
) : AbstractSelfAdapter<Selfegna, MainSelfViewHolder>() {

    /**
     * Keyed by view type, so an entry must be registered under the hash code of the item class it
     * renders.
     */
    private val selfSeriMap = mutableMapOf<Int, SelfSeri>()

    /**
     * Built once, on first use, with the config set by then, so setPagedListConf must come before
     * setBoundaryCallback and initDataListener.
     */
    private val livePagedListBuilder by lazy { livePagedListBuilder() }

    private fun getItemBuilder(position: Int): SelfSeri? = if(getItemViewType(position) == -1) {
        null
    } else{
        // Types with no entry give null, which the span lookups turn into span 1 and no full span.
        selfSeriMap[getItemViewType(position)]
    }

    fun setBoundaryCallback(boundaryCallback: PagedList.BoundaryCallback<Selfegna>) {
        livePagedListBuilder.setBoundaryCallback(boundaryCallback)
    }

    fun setItemBuilder(key: Int, value: SelfSeri) {
        selfSeriMap[key] = value
    }

    /**
     * Takes effect only before the lazy builder is first used.
     */
    fun setPagedListConf(config: PagedList.Config) {
        this.config = config
    }

    override fun getDataSource(): DataSource.Factory<Int, Selfegna> = dataSource

    var fetchingStateListener: FetchingStateListener? = null

    /**
     * Each call builds a new LiveData observed forever with no owner, so it keeps observing until
     * removed elsewhere, and a second call adds another observer.
     */
    fun initDataListener(onSizeChanged: (Int) -> Unit) {
        livePagedListBuilder
                .build()
                .observeForever { pagedList ->
                    submitList(pagedList)
                    // With placeholders off, the size counts only the items loaded so far.
                    onSizeChanged(pagedList.size)
                }
    }

    fun initDataListener() {
        livePagedListBuilder
                .build()
                .observeForever {
                    submitList(it)
                }

        // States go to whichever listener is set when each one arrives; with none set they are
        // dropped.
        fetchingState
                .observeForever {
                    fetchingStateListener?.onFetchingStateChanged(it)
                }
    }

    /**
     * Items of one class share a view type; for example, every item of a given subclass returns
     * that class's hash code, which must match its setItemBuilder key. A null item maps to 0.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.let {
        it::class.hashCode()
    } ?: 0


    private fun gridLayout(layoutManager: RecyclerView.LayoutManager) =
            if (layoutManager is GridLayoutManager) {
                // Each position spans its entry's gridSpanSize, so entries can take whole or
                // partial rows.
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int = getItemBuilder(position)?.gridSpanSize ?: 1
                }
            } else {
            }

    private fun staggeredGridLayout(holder: SelfViewHolder<Selfegna>) {
        holder.itemView.layoutParams?.let {
            if (it is StaggeredGridLayoutManager.LayoutParams) {
                // Staggered layouts keep this flag in each view's layout params, so it is set per
                // view on attach.
                it.isFullSpan = getItemBuilder(holder.adapterPosition)?.staggerFullSpan ?: false
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only GridLayoutManager needs setup here; other managers are left unchanged.
        recyclerView.layoutManager?.let { gridLayout(it) }
    }

    override fun onViewAttachedToWindow(holder: MainSelfViewHolder) {
        super.onViewAttachedToWindow(holder)
        staggeredGridLayout(holder)
    }

    /**
     * The factory must return a MainSelfViewHolder or the cast throws, and an unregistered type
     * throws IllegalStateException through error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainSelfViewHolder =
            (selfSeriMap[viewType]?.viewHolder?.invoke(parent)
                    ?: error("Not supported view type: [$viewType]!")) as MainSelfViewHolder
}
