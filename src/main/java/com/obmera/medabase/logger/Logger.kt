package com.obmera.medabase.logger

import android.content.Context
import timber.log.Timber

/**
 * Plants Timber's debug tree once; with [release] set nothing is logged.
 */
fun initLogger(context: Context, release: Boolean) {
    if (!release && Timber.treeCount() == 0) {
        Timber.plant(Timber.DebugTree())
    }
}
