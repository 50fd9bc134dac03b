package com.obmera.medachat.model.messaging

import android.content.Context
import android.os.Handler

/**
 * A chat contact. [init] gives the contact layer the application context and the handler its
 * lookups report on.
 */
class Contact {
    companion object {
        lateinit var context: Context
            private set
        lateinit var handler: Handler
            private set

        fun init(context: Context, handler: Handler) {
            this.context = context.applicationContext
            this.handler = handler
        }
    }
}
