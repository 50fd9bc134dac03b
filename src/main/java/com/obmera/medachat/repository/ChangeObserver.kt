package com.obmera.medachat.repository

import android.database.ContentObserver
import android.os.Handler

/**
 * Watches the messages provider, this process's own writes included.
 */
class ChangeObserver(handler: Handler) : ContentObserver(handler) {
    override fun deliverSelfNotifications(): Boolean = true
}
