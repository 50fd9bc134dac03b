package com.obmera.medachat.db.provider

import android.net.Uri

/**
 * Names of the messages content provider (MessagesProvider): its URI, columns and values.
 */
object MyMessages {
    const val AUTHORITY = "com.obmera.medachat.messages"

    object Messages {
        @JvmField
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/messages")

        const val DIRECTION_IN = 0
        const val DIRECTION_OUT = 1

        const val STATUS_SENDING = 0
        const val STATUS_SENT = 1
        const val STATUS_ERROR = 2
        const val STATUS_RECEIVED = 3
    }
}
