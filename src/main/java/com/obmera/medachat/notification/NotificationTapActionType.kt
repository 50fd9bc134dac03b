/*
 * Maps tap-action type text from notification data to enum values.
 */
package com.obmera.medachat.notification

enum class NotificationTapActionType(val typeText: String) {
    MINI_APP("mini_app"),
    PAY("pay"),
    LINK("link");

    companion object {
        fun fromString(text: String): NotificationTapActionType? {
            // Matching ignores case, so "PAY" gives PAY; unknown text gives null.
            for (s in values()) if (s.typeText.equals(text, true)) return s
            return null
        }
    }
}
