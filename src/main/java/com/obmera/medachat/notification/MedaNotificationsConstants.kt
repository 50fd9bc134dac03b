/*
 * Holds the JSON keys that NotificationObject writes and the notification classes read.
 */
package com.obmera.medachat.notification

class MedaNotificationsConstants {
    companion object {
        const val CONTENT = "content"
        const val EXTRA_NOTIFICATION_ID = "notificationId"
        const val ACTION_BUTTONS = "actionButtons"
        const val ACTION_BUTTON_TYPE = "type"
        const val ACTION_BUTTON_DATA = "data"
        const val ACTION_BUTTON_TITLE = "title"
        const val CONTENT_TYPE = "contentType"
        const val TAP_ACTION_TYPE = "tapActionType"
        const val TAP_ACTION_DATA = "tapActionData"
        /**
         * TITLE and ACTION_BUTTON_TITLE share the key title. One is the notification title, the
         * other sits inside each button's own object, so they do not collide.
         */
        const val TITLE = "title"
        const val BODY = "body"
        const val IMAGE = "image"
        const val LARGE_ICON = "largeIcon"
        /**
         * Same string that androidx Navigation uses as the key for its deep-link extras bundle.
         */
        const val KEY_DEEP_LINK_EXTRAS = "android-support-nav:controller:deepLinkExtras"
    }
}
