package com.obmera.medachat.utils

import android.os.Build

object SystemUtils {
    /**
     * From Android 7.0 a receiver declared in the manifest no longer gets connectivity changes;
     * the app must register one at runtime.
     */
    fun isReceivingNetworkStateChanges(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
