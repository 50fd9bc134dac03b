/*
 * Helpers that check whether an activity class is the root of a running task and that open a URL
 * in an external viewer.
 */
package com.obmera.medabase.ext

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.isActivityRunning(activityClass: Class<*>): Boolean? {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val tasks = activityManager.getRunningTasks(Integer.MAX_VALUE)

    for (task in tasks) {
        // Only each task's base (root) activity is matched, by its canonical name and ignoring
        // case.
        if (activityClass.canonicalName.equals(task.baseActivity!!.className,
                ignoreCase = true)
        ) {
            return true
        }
    }

    return false
}

fun Context.jumpBrowser(url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}
