/*
 * Holds one immutable notification record whose title, subtitle and content URL are string-keyed
 * maps, each defaulting to empty.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep

@Keep
data class NotificationMessage(
        val date: Long = 0,
        val notificationImage: String = "",
        val notificationTitle: Map<String, String> = hashMapOf(),
        val notificationSubtitle: Map<String, String> = hashMapOf(),
        val notificationContentUrl: Map<String, String> = hashMapOf()
)
