package com.obmera.medachat.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Hands each push's data to the notification publisher. */
class MedaMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) =
        NotificationPublisher.publishNotification(this, message.data)
}
