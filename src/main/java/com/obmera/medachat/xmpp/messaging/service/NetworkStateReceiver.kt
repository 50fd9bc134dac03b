package com.obmera.medachat.xmpp.messaging.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.obmera.medachat.utils.Log

/**
 * Receives connectivity changes (registered at runtime by MedaApplication) and logs the state.
 */
class NetworkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        Log.d("NetworkStateReceiver", "connected: $connected")
    }
}
