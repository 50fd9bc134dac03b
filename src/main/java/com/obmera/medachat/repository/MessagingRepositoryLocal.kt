/*
 * Reads and writes stored messages for a peer in two ways: through the DAO from MedaDB for data
 * sources, inserts and lists, and through a ContentResolver query on the MyMessages URI for counts
 * and pages. registerContentResolver stores the resolver and also registers a ChangeObserver.
 * countItems and getMessages dereference that resolver with !!, so calling either one first throws
 * a NullPointerException.
 */
package com.obmera.medachat.repository

import android.content.ContentResolver
import android.content.Context
import android.os.Handler

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.db.provider.MyMessages
import com.obmera.medachat.model.messaging.Message
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage

import kotlin.io.use

class MessagingRepositoryLocal constructor(
    private val db: MedaDB,
    private val userInfo: UserInfo
) : ILocalDataSource {

    private var mContentResolver: ContentResolver? = null
    private val COUNT_PROJECTION = arrayOf("_count")

    fun getMessagesDataSource(peer: String) =
        db.messagingDao().getPeerMessages(peer)

    fun addMessage(message: Message): Unit = db.messagingDao().add(message)
    fun getMessagesList() = db.messagingDao().getMessagesList()

    fun registerContentResolver(mContext: Context) {
        mContentResolver = mContext.contentResolver
        // Passing true also reports changes to child URIs. Handler() with no argument binds to the
        // calling thread's Looper, so this has to run on a thread that has one.
        mContentResolver!!.registerContentObserver(
            MyMessages.Messages.CONTENT_URI, true,
            ChangeObserver(Handler())
        );
    }

    fun countItems(peer: String): Int {
        val cursor = mContentResolver!!.query(
            MyMessages.Messages.CONTENT_URI,
            COUNT_PROJECTION,
            "peer = ?",
            arrayOf(peer),
            null
        )

        // use closes the cursor even if reading fails. It returns 0 when the cursor has no rows.
        // The !! throws if the provider returned no cursor.
        return cursor.use {
            assert(it != null)
            if (it!!.moveToFirst()) it.getInt(0) else 0
        }
    }

    fun getMessages(
        context: Context,
        peer: String,
        limit: Int,
        offset: Int
    ): List<CompositeMessage>? {
        // The limit value is formatted offset first, so offset 20 and limit 10 gives "20,10". Rows
        // are ordered by _id, largest first.
        val cursor = mContentResolver!!.query(
            MyMessages.Messages.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "$offset,$limit")
                .build(),
            CompositeMessage.MESSAGE_LIST_PROJECTION,
            "peer = ?",
            arrayOf(peer),
            "_id DESC"
        )
        val messages = arrayListOf<CompositeMessage>()
        cursor!!.use {
            while (cursor.moveToNext()) {
                messages.add(CompositeMessage.fromCursor(context, cursor))
            }
        }
        // The result is never null; a peer with no rows gets an empty list.
        return messages
    }

    fun getUserInfo() = userInfo
}
