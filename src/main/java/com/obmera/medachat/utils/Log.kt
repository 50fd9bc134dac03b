package com.obmera.medachat.utils

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The app's log: debug and info lines are written only when the app is debuggable (known after
 * [init]); warnings always.
 */
object Log {
    private var verbose = false

    fun init(context: Context) {
        verbose = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun d(tag: String, msg: String) {
        if (verbose) android.util.Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (verbose) android.util.Log.i(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (verbose) android.util.Log.v(tag, msg)
    }

    fun w(tag: String, msg: String, tr: Throwable) {
        android.util.Log.w(tag, msg, tr)
    }
}
