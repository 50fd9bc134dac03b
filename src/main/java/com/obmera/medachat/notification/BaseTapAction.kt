/*
 * Base class for tap actions, where subclasses set what tapping does on the builder from optional
 * JSON data.
 */
package com.obmera.medachat.notification

import androidx.core.app.NotificationCompat
import org.json.JSONException
import org.json.JSONObject

abstract class BaseTapAction {
    @Throws(JSONException::class)
    abstract fun addTapAction(builder: NotificationCompat.Builder, data: JSONObject?): NotificationCompat.Builder
}
