/*
 * Builds a notification payload as a JSON object through chained setters, each putting one field
 * under a MedaNotificationsConstants key and returning the same object. Enums are stored by
 * constant name, and maps become nested JSON objects. Action buttons accumulate in one array,
 * while every other setter overwrites its key on repeat calls.
 */
package com.obmera.medachat.notification

import com.obmera.medachat.utils.toJSONObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationObject : JSONObject() {

    /**
     * Each call appends one object holding type, data and title, so two calls give a two-element
     * array in call order.
     */
    @Throws(JSONException::class)
    fun addActionButton(
        actionButtonType: NotificationActionButtonType,
        data: Map<String, String>,
        title: Map<String, String>
    ): NotificationObject {
        val dataJsonObject = data.toJSONObject()
        val titleJsonObject = title.toJSONObject()
        val actionButton = JSONObject()
        actionButton.put(MedaNotificationsConstants.ACTION_BUTTON_TYPE, actionButtonType.name)
        actionButton.put(MedaNotificationsConstants.ACTION_BUTTON_DATA, dataJsonObject)
        actionButton.put(MedaNotificationsConstants.ACTION_BUTTON_TITLE, titleJsonObject)
        // Creates the array on first use so that getJSONArray below does not throw for a missing
        // key.
        if (!has(MedaNotificationsConstants.ACTION_BUTTONS)) {
            putOpt(MedaNotificationsConstants.ACTION_BUTTONS, JSONArray())
        }
        val actionButtons = getJSONArray(MedaNotificationsConstants.ACTION_BUTTONS)
        actionButtons.put(actionButton)
        put(MedaNotificationsConstants.ACTION_BUTTONS, actionButtons)
        return this
    }

    @Throws(JSONException::class)
    fun setBody(body: String): NotificationObject {
        put(MedaNotificationsConstants.BODY, body)
        return this
    }

    @Throws(JSONException::class)
    fun setContentType(contentType: NotificationContentType): NotificationObject {
        // Stores the enum name, for example IMAGE_ONLY, which NotificationContentType.fromString
        // still accepts because it ignores case.
        put(MedaNotificationsConstants.CONTENT_TYPE, contentType.name)
        return this
    }

    @Throws(JSONException::class)
    fun setImage(image: String): NotificationObject {
        put(MedaNotificationsConstants.IMAGE, image)
        return this
    }

    @Throws(JSONException::class)
    fun setLargeIcon(largeIcon: String): NotificationObject {
        put(MedaNotificationsConstants.LARGE_ICON, largeIcon)
        return this
    }

    @Throws(JSONException::class)
    fun setTapAction(
        tapActionType: NotificationTapActionType,
        map: Map<String, String>
    ): NotificationObject {
        val tapActionData = map.toJSONObject()
        // Type and data are written together, so a later call replaces both.
        put(MedaNotificationsConstants.TAP_ACTION_TYPE, tapActionType.name)
        put(MedaNotificationsConstants.TAP_ACTION_DATA, tapActionData)
        return this
    }

    @Throws(JSONException::class)
    fun setTitle(title: String): NotificationObject {
        put(MedaNotificationsConstants.TITLE, title)
        return this
    }
}
