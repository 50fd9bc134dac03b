// Stand-in for FirebaseUI's Firestore RecyclerView adapter (not served by any registry): the members the app calls.
package com.firebase.ui.firestore

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

class FirestoreRecyclerOptions<T> private constructor(
    val query: Query,
    val modelClass: Class<T>,
    val owner: LifecycleOwner?
) {
    class Builder<T> {
        private var query: Query? = null
        private var modelClass: Class<T>? = null
        private var owner: LifecycleOwner? = null

        fun setQuery(query: Query, modelClass: Class<T>) = apply { this.query = query; this.modelClass = modelClass }

        fun setLifecycleOwner(owner: LifecycleOwner?) = apply { this.owner = owner }

        fun build() = FirestoreRecyclerOptions(query!!, modelClass!!, owner)
    }
}

/** Shows the query's documents as models while listening: from the owner's start to its stop. */
abstract class FirestoreRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirestoreRecyclerOptions<T>) :
    RecyclerView.Adapter<VH>(), LifecycleObserver {
    private var registration: ListenerRegistration? = null

    var snapshots: List<T> = emptyList()
        private set

    // Joined on a later turn of the main looper, so that, as with the service, no snapshot reaches
    // a subclass before its constructor has run.
    init {
        options.owner?.let { Handler(Looper.getMainLooper()).post { it.lifecycle.addObserver(this) } }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startListening() {
        if (registration != null) return
        registration = options.query.addSnapshotListener { value, error ->
            if (error != null) onError(error)
            else if (value != null) {
                snapshots = value.documents.map { it.toObject(options.modelClass)!! }
                notifyDataSetChanged()
                onDataChanged()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopListening() {
        registration?.remove()
        registration = null
        snapshots = emptyList()
        notifyDataSetChanged()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanup(source: LifecycleOwner) {
        source.lifecycle.removeObserver(this)
    }

    open fun onDataChanged() {}

    open fun onError(e: FirebaseFirestoreException) {}

    fun getItem(position: Int) = snapshots[position]

    override fun getItemCount() = snapshots.size

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, getItem(position))

    protected abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
