package com.obmera.medabase.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shared schedulers for database, I/O and UI work.
 */
object RxSchedulers {
    /**
     * single() runs on one shared thread, so database tasks execute one at a time in submission
     * order.
     */
    val database: Scheduler
        get() = Schedulers.single()
    val io: Scheduler
        get() = Schedulers.io()
    val ui: Scheduler
        get() = AndroidSchedulers.mainThread()
}
