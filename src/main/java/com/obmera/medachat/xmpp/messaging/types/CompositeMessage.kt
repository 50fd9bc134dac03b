package com.obmera.medachat.xmpp.messaging.types

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import androidx.core.content.contentValuesOf
import com.obmera.medachat.db.provider.MyMessages
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import java.util.Date

/**
 * A message row of the messages provider, as the chat list shows it. Its user is the peer for an
 * incoming message and the local user ("") for an outgoing one.
 */
data class CompositeMessage(
    val rowId: Long,
    val peer: String,
    val body: String?,
    val timestamp: Long,
    val direction: Int,
    val status: Int
) : IMessage {

    override fun getId() = rowId.toString()
    override fun getText() = body
    override fun getCreatedAt() = Date(timestamp)
    override fun getUser() = object : IUser {
        override fun getId() = if (direction == MyMessages.Messages.DIRECTION_IN) peer else ""
        override fun getName() = getId()
        override fun getAvatar(): String? = null
    }

    /** Stores the new status and returns the message with it. */
    fun withStatus(context: Context, status: Int): CompositeMessage {
        context.contentResolver.update(ContentUris.withAppendedId(MyMessages.Messages.CONTENT_URI, rowId), contentValuesOf("status" to status), null, null)
        return copy(status = status)
    }

    companion object {
        val MESSAGE_LIST_PROJECTION = arrayOf("_id", "peer", "body_content", "timestamp", "direction", "status")

        fun fromCursor(context: Context, cursor: Cursor) = CompositeMessage(
            cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
            cursor.getInt(4), cursor.getInt(5)
        )

        /** Stores a new message and returns it with its row id. */
        fun insert(context: Context, peer: String, body: String?, direction: Int, status: Int): CompositeMessage {
            val now = System.currentTimeMillis()
            val uri = context.contentResolver.insert(MyMessages.Messages.CONTENT_URI, contentValuesOf(
                "peer" to peer, "body_content" to body, "timestamp" to now, "direction" to direction, "status" to status))!!
            return CompositeMessage(ContentUris.parseId(uri), peer, body, now, direction, status)
        }
    }
}
