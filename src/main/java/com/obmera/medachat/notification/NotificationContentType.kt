/*
 * Lists the notification layouts, each with a lowercase type text; fromString returns null for
 * unknown text.
 */
package com.obmera.medachat.notification

enum class NotificationContentType(
    val typeText: String
) {
    SIMPLE_TEXT("simple_text"),
    EXPANDABLE_IMAGE("expandable_image"),
    IMAGE_ONLY("image_only");

    companion object {
        /**
         * Ignoring case lets the stored name EXPANDABLE_IMAGE match expandable_image.
         */
        fun fromString(text: String): NotificationContentType? {
            return values().find {
                it.typeText.equals(text, ignoreCase = true)
            }
        }
    }
}
