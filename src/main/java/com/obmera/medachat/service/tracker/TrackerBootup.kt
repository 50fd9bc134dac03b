/*
 * A broadcast receiver that, for any broadcast it receives, only writes a fixed debug log line and
 * does nothing else.
 */
package com.obmera.medachat.service.tracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obmera.medachat.utils.Log

class TrackerBootup : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("WALKWM","Location tracker services up and running." )
    }
}
