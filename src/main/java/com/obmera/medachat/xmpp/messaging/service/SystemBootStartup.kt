/*
 * Only logs the action of each broadcast it gets, writing "null" when the intent carries none. It
 * starts nothing.
 */
package com.obmera.medachat.xmpp.messaging.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obmera.medachat.utils.Log

/**
 * Boot receiver that MedaApplication.setServicesEnabled switches on and off.
 */
class SystemBootStartup : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("SystemBootStartup", intent.action.toString())
    }
}
