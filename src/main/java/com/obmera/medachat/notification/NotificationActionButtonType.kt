/*
 * Lists the action button kinds, each with a lowercase type text; fromString returns null when no
 * text matches.
 */
package com.obmera.medachat.notification

enum class NotificationActionButtonType(
    val typeText: String
) {
    MINI_APP("mini_app"),
    PAY("pay"),
    LINK("link");


    companion object {
        /**
         * Match ignores case, so the stored enum name MINI_APP still resolves to MINI_APP.
         */
        fun fromString(text: String): NotificationActionButtonType? {
            return values().find {
                it.typeText.equals(text, ignoreCase = true)
            }
        }
    }
}
