// Stand-in for chatkit's MessagesList and MessagesListAdapter (not served by any registry): the members the app calls.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.models.IMessage

/**
 * Newest message at position 0, drawn at the bottom. Messages from [senderId] sit on the right;
 * others show their user's avatar through [imageLoader]. A long press selects a message.
 */
class MessagesListAdapter<M : IMessage>(private val senderId: String, private val imageLoader: ImageLoader?) :
    RecyclerView.Adapter<MessagesListAdapter.Holder>() {

    fun interface ImageLoader {
        fun loadImage(imageView: ImageView, url: String?, payload: Any?)
    }

    interface SelectionListener {
        fun onSelectionChanged(count: Int)
    }

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)

        /** How many messages there are in all; no more are asked for once that many are shown. */
        fun getTotalMessageCount(): Int
    }

    class Holder(val row: LinearLayout, val avatar: ImageView, val text: TextView) : RecyclerView.ViewHolder(row)

    private val items = ArrayList<M>()
    private val selected = HashSet<String?>()
    private var selectionListener: SelectionListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var page = 0
    private var loading = false

    fun enableSelectionMode(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    /** Adds older messages after the ones shown; reverse when they come oldest first. */
    fun addToEnd(messages: List<M>?, reverse: Boolean) {
        loading = false
        if (messages.isNullOrEmpty()) return
        val from = items.size
        items.addAll(if (reverse) messages.reversed() else messages)
        notifyItemRangeInserted(from, messages.size)
    }

    /** Adds a new message at the bottom; scroll moves the list to it. */
    fun addToStart(message: M, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll) recycler?.scrollToPosition(0)
    }

    /** Replaces the message with the same id; false when there is none. */
    fun update(message: M): Boolean {
        val i = items.indexOfFirst { it.getId() == message.getId() }
        if (i < 0) return false
        items[i] = message
        notifyItemChanged(i)
        return true
    }

    internal var recycler: RecyclerView? = null

    /** Asks the listener for the next page while fewer messages are shown than there are. */
    internal fun onScrolledNearEnd() {
        val l = loadMoreListener ?: return
        if (!loading && items.size < l.getTotalMessageCount()) {
            loading = true
            l.onLoadMore(++page, items.size)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val c = parent.context
        val size = (40 * c.resources.displayMetrics.density).toInt()
        val avatar = ImageView(c).apply { layoutParams = LinearLayout.LayoutParams(size, size) }
        val text = TextView(c).apply { setPadding(size / 4, size / 4, size / 4, size / 4) }
        val row = LinearLayout(c).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(avatar)
            addView(text)
        }
        return Holder(row, avatar, text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val m = items[position]
        val mine = m.getUser()?.getId() == senderId
        holder.row.gravity = if (mine) Gravity.END else Gravity.START
        holder.text.text = m.getText()
        holder.avatar.visibility = if (mine) ImageView.GONE else ImageView.VISIBLE
        if (!mine) imageLoader?.loadImage(holder.avatar, m.getUser()?.getAvatar(), null)
        holder.row.setBackgroundColor(if (m.getId() in selected) Color.LTGRAY else Color.TRANSPARENT)
        holder.row.setOnLongClickListener {
            val l = selectionListener ?: return@setOnLongClickListener false
            if (!selected.remove(m.getId())) selected.add(m.getId())
            notifyItemChanged(holder.adapterPosition)
            l.onSelectionChanged(selected.size)
            true
        }
    }
}

/** A list drawn from the bottom that asks its adapter for more as the oldest rows come into view. */
class MessagesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    fun <M : IMessage> setAdapter(adapter: MessagesListAdapter<M>?) {
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        layoutManager = manager
        super.setAdapter(adapter)
        adapter ?: return
        adapter.recycler = this
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (manager.findLastVisibleItemPosition() >= adapter.itemCount - 5) adapter.onScrolledNearEnd()
            }
        })
    }
}
