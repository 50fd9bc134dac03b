package com.obmera.medachat.xmpp.messaging.types

import android.content.Context
import com.obmera.medachat.db.provider.MyMessages

/**
 * A conversation with one peer (the recipient's jid); its messages are the provider's rows for
 * that peer.
 */
class Conversation private constructor(var recipient: String?) {

    companion object {
        fun createNew(context: Context) = Conversation(null)

        /** The conversation with jid, or null when no message with it is stored. */
        fun loadFromUserId(context: Context, jid: String): Conversation? =
            context.contentResolver.query(MyMessages.Messages.CONTENT_URI, arrayOf("_count"), "peer = ?", arrayOf(jid), null)!!
                .use { if (it.moveToFirst() && it.getInt(0) > 0) Conversation(jid) else null }
    }
}
