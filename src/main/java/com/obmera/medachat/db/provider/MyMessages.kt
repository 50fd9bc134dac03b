package com.obmera.medachat.db.provider

import android.net.Uri

/**
 * Names of the messages content provider (the provider itself comes with the chat).
 */
object MyMessages {
    const val AUTHORITY = "com.obmera.medachat.messages"

    object Messages {
        @JvmField
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/messages")
    }
}
