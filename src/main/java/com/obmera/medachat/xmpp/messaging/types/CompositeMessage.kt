package com.obmera.medachat.xmpp.messaging.types

import android.content.Context
import android.database.Cursor

/**
 * A message row of the messages provider.
 */
data class CompositeMessage(
    val id: Long,
    val peer: String,
    val body: String?,
    val timestamp: Long,
    val direction: Int
) {
    companion object {
        val MESSAGE_LIST_PROJECTION = arrayOf("_id", "peer", "body_content", "timestamp", "direction")

        fun fromCursor(context: Context, cursor: Cursor) = CompositeMessage(
            cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
            cursor.getInt(4)
        )
    }
}
