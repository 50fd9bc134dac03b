// Stand-in for FirebaseUI's Firestore paging adapter (not served by any registry): the members the app calls.
package com.firebase.ui.firestore.paging

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query

enum class LoadingState { LOADING_INITIAL, LOADING_MORE, LOADED, FINISHED, ERROR }

class FirestorePagingOptions<T> private constructor(
    val query: Query,
    val config: PagedList.Config,
    val modelClass: Class<T>,
    val owner: LifecycleOwner?
) {
    class Builder<T> {
        private var query: Query? = null
        private var config: PagedList.Config? = null
        private var modelClass: Class<T>? = null
        private var owner: LifecycleOwner? = null

        fun setQuery(query: Query, config: PagedList.Config, modelClass: Class<T>) =
            apply { this.query = query; this.config = config; this.modelClass = modelClass }

        fun setLifecycleOwner(owner: LifecycleOwner?) = apply { this.owner = owner }

        fun build() = FirestorePagingOptions(query!!, config!!, modelClass!!, owner)
    }
}

/**
 * Loads the query's documents a page at a time: the first load once the owner starts, the next
 * page when a bound row comes within the prefetch distance of the end.
 */
abstract class FirestorePagingAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirestorePagingOptions<T>) :
    RecyclerView.Adapter<VH>(), LifecycleObserver {
    private val main = Handler(Looper.getMainLooper())
    private var docs: List<DocumentSnapshot> = emptyList()
    private var started = false
    private var busy = false
    private var finished = false

    init {
        options.owner?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startListening() {
        if (!started) {
            started = true
            if (docs.isEmpty()) load(true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopListening() {
        started = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanup(source: LifecycleOwner) {
        source.lifecycle.removeObserver(this)
    }

    /** Drops what is loaded and loads the first page again. */
    fun refresh() {
        val count = docs.size
        docs = emptyList()
        finished = false
        notifyItemRangeRemoved(0, count)
        load(true)
    }

    private fun load(initial: Boolean) {
        busy = true
        onLoadingStateChanged(if (initial) LoadingState.LOADING_INITIAL else LoadingState.LOADING_MORE)
        val want = if (initial) options.config.initialLoadSizeHint else options.config.pageSize
        try {
            // Every page here runs the whole query again and skips the documents already held, and
            // it does so synchronously on the calling thread. The FirebaseUI adapter instead pages
            // with a query cursor after the last loaded document, and its Firestore reads finish
            // asynchronously.
            val page = options.query.run().drop(docs.size).take(want)
            val from = docs.size
            docs = docs + page
            finished = page.size < want
            notifyItemRangeInserted(from, page.size)
            onLoadingStateChanged(if (finished) LoadingState.FINISHED else LoadingState.LOADED)
        } catch (e: FirebaseFirestoreException) {
            onLoadingStateChanged(LoadingState.ERROR)
            onError(e)
        }
        busy = false
    }

    open fun onLoadingStateChanged(state: LoadingState) {}

    open fun onError(e: Exception) {}

    override fun getItemCount() = docs.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (!busy && !finished && started && position + options.config.prefetchDistance >= docs.size) {
            busy = true
            main.post { if (!finished && started) load(false) else busy = false }
        }
        onBindViewHolder(holder, position, docs[position].toObject(options.modelClass)!!)
    }

    protected abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
