package com.obmera.medachat.selfrecycler

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Layout settings below are read only by initLayoutManager, so set orientation, reverse,
 * stackFromEnd and spanCount before calling it.
 */
class SelfDSL(@Suppress("MemberVisibilityCanBePrivate") val adapter: SelfAdapter) {

    private var reverse = false
    private var stackFromEnd = false
    private var orientation = RecyclerView.VERTICAL
    /**
     * Grid and staggered lists have a single column until spanCount is called.
     */
    private var spanCount = 1

    /**
     * Easily add your [itemDecoration] to [target] : RecyclerView
     *
     * @param target: [androidx.recyclerview.widget.RecyclerView]
     * @param itemDecoration: [androidx.recyclerview.widget.RecyclerView.ItemDecoration]
     *
     */
    fun addItemDecorator(target: RecyclerView, itemDecoration: RecyclerView.ItemDecoration?) {
        itemDecoration?.let { target.addItemDecoration(it) }
    }

    /**
     * Inject your [SelfBoundaryCallback] to this [adapter]
     *
     * @param boundaryCallBack as [SelfBoundaryCallback]
     */
    @Suppress("UNCHECKED_CAST")
    fun boundaryCallback(boundaryCallBack: SelfBoundaryCallback<out Selfegna>) {
        adapter.setBoundaryCallback(boundaryCallBack as SelfBoundaryCallback<Selfegna>)
    }

    /**
     * Set up your [androidx.recyclerview.widget.RecyclerView.LayoutManager]
     *
     * @param target: recyclerView as [androidx.recyclerview.widget.RecyclerView]
     * @param type: type of list which you want! 0 linear, 1 grid, 2 staggered grid
     *
     */
    fun initLayoutManager(target: RecyclerView, type: Int) {
        val manager =
            when (type) {
                0 -> {
                    // reverse becomes reverseLayout. stackFromEnd is applied only to the linear
                    // manager.
                    LinearLayoutManager(target.context, orientation, reverse)
                        .also { it.stackFromEnd = stackFromEnd }
                }
                1 -> {
                    // Uses spanCount, orientation and reverse. stackFromEnd is not applied here.
                    GridLayoutManager(target.context, spanCount, orientation, reverse)
                }
                2 -> {
                    // Takes no Context and ignores reverse and stackFromEnd.
                    StaggeredGridLayoutManager(spanCount, orientation)
                }
                else -> {
                    // Any type outside 0..2 throws, so the list gets no layout manager.
                    throw IllegalStateException("This should never happen!")
                }
            }
        target.layoutManager = manager
    }

    /**
     * When is orientation of your [target] : RecyclerView
     *
     * @param orientation: [RecyclerView.Orientation]
     */
    fun orientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Register how items of type [S] are rendered, using the hash of [S] as view type
     */
    inline fun <reified S : Selfegna> renderItem(block: SelfegnaDSL<S>.() -> Unit) =
        SelfegnaDSL<S>().also(block).prepare(S::class.hashCode(), adapter)

    /**
     * Set your [androidx.paging.PagedList.Config] to make dynamic list.
     *
     * @param pagedListConfig: [androidx.paging.PagedList.Config]
     * @note choose rich config!
     */
    fun pagedListConf(pagedListConfig: PagedList.Config) {
        adapter.setPagedListConf(pagedListConfig)
    }

    /**
     * Set items for your [target] : RecyclerView should start from bottom
     *
     * @param reverse: [Boolean]
     * @note should always false
     */
    fun reverse(reverse: Boolean) {
        this.reverse = reverse
    }

    /**
     * Scroll to bottom when new item inserted at your list
     *
     * @param target: [androidx.recyclerview.widget.RecyclerView]
     * @param scroll: [Boolean]
     *
     * @note meant for chat lists
     */
    fun scrollToBottomWhenDataInserted(target: RecyclerView, scroll: Boolean) {
        if (!scroll) return
        // Each call adds another observer, so calling this twice scrolls twice per insert.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Position 0 is the bottom only when the layout is reversed, as in chat lists.
                // Otherwise this scrolls to the top.
                target.smoothScrollToPosition(0)
            }
        })
    }

    /**
     * Scroll to special position of your [target] : RecyclerView
     *
     * @param target: [androidx.recyclerview.widget.RecyclerView]
     * @param position: [Int]
     */
    fun scrollToPosition(target: RecyclerView, position: Int) {
        // Jumps without animation, unlike the scroll on insert.
        target.scrollToPosition(position)
    }

    /**
     * register yor [FetchingState] here to show
     * the state of loading more item(Itemis called from server)
     *
     * @param fetchingState: as [LiveData] and [FetchingState]
     */
    fun setFetchingState(fetchingState: LiveData<FetchingState>) {
        adapter.fetchingState = fetchingState
    }

    /**
     * register yor [FetchingStateListener] here to have some tricks
     * for specific states(errors or loading)
     *
     * @param fetchingStateListener: as [FetchingStateListener]
     */
    fun setFetchingStateListener(fetchingStateListener: FetchingStateListener) {
        adapter.fetchingStateListener = fetchingStateListener
    }

    /**
     * Set span count for your grid and staggered grid lists
     *
     * @param spanCount: [Int]
     */
    fun spanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    /**
     * Set display order for your LinearList! Like a chat list
     * display elements from bottom to top
     */
    fun stackFromEnd(stackFromEnd: Boolean) {
        this.stackFromEnd = stackFromEnd
    }
}
