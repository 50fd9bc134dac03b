package com.obmera.medachat.xmpp.messaging.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Service that MedaApplication.setServicesEnabled switches on and off; it offers no binding.
 */
class DownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
