/*
 * Paging source that lists one conversation per distinct peer of the messages provider, newest
 * first. The peer list is read once, lazily, on the first load, and both load methods cut pages
 * from it. A change under the messages URI invalidates the source once, so the pager has to build
 * a new one to see new data.
 */
package com.obmera.medachat.db.datasource

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import androidx.paging.PositionalDataSource
import com.obmera.medachat.db.provider.MyMessages
import com.obmera.medachat.xmpp.messaging.types.Conversation

/**
 * Pages the conversations: one per peer, the latest first. The provider keeps no archive, so an
 * archived list is empty. A change to the messages invalidates it.
 */
class ConversationsDataSource(private val context: Context, private val archived: Boolean, handler: Handler) :
    PositionalDataSource<Conversation>() {

    private val resolver = context.contentResolver
    private val peers: List<String> by lazy {
        // Rows come newest first by _id and distinct keeps each peer's first place: ids 5 (a), 4
        // (b), 3 (a) give a, b.
        if (archived) emptyList() else resolver.query(MyMessages.Messages.CONTENT_URI, arrayOf("peer"), null, null, "_id DESC")!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList().distinct() }
    }

    init {
        resolver.registerContentObserver(MyMessages.Messages.CONTENT_URI, true, object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                // The observer removes itself before invalidating, so one source fires at most
                // once and no longer holds on to the resolver.
                resolver.unregisterContentObserver(this)
                invalidate()
            }
        })
    }

    /**
     * Slicing past the end yields a short or empty page: with 5 peers, from 3 and size 4 give 2
     * items.
     */
    private fun page(from: Int, size: Int) = peers.drop(from).take(size).map { peer ->
        Conversation.createNew(context).apply { recipient = peer }
    }

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Conversation>) {
        // The total count lets the pager size the list; start and size come from the pager's
        // helpers, bounded by that count.
        val start = computeInitialLoadPosition(params, peers.size)
        callback.onResult(page(start, computeInitialLoadSize(params, start, peers.size)), start, peers.size)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Conversation>) =
        callback.onResult(page(params.startPosition, params.loadSize))
}
