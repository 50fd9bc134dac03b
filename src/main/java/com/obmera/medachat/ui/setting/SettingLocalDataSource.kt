/*
 * Clears every table of the local database on an IO thread as a fire-and-forget call, since the
 * subscription is never handed back to the caller.
 */
package com.obmera.medachat.ui.setting

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.db.MedaDB
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingLocalDataSource(private val db: MedaDB) : ILocalDataSource {

    fun resetDatabase() {
        Observable.fromCallable { db.clearAllTables() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
