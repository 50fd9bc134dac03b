/*
 * Base class for notifications built from a string map, filling a builder in a suspending call.
 */
package com.obmera.medachat.notification

import androidx.core.app.NotificationCompat

abstract class BaseNotification(val params: Map<String, String>) {

    abstract suspend fun buildNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder
}
