/*
 * Reads and writes settings by key through the setting service held by ServiceManager, wrapping
 * each read result in Either and running writes in the background.
 */
package com.obmera.medachat.ui.setting

import arrow.core.Either
import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.bean.Setting
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class SettingRemoteDataSource(private val serviceManager: ServiceManager) : IRemoteDataSource {

    fun getSetting(key: String): Flowable<Either<Errors, Setting>> {
        return serviceManager.settingService
            .get(key)
            .subscribeOn(RxSchedulers.io)
            .map {
                // Only right values are produced here, so failures from the service reach the
                // subscriber as stream errors rather than as Either.left.
                Either.right(it)
            }
    }

    fun putSetting(key: String, value: Any): Disposable {
        return Observable.fromCallable {
            // The inner set call is subscribed inside the callable, with its failures logged
            // through Timber, while the returned Disposable belongs to the outer Observable.
            serviceManager.settingService.set(Setting(key, value)).subscribe({}, Timber::e)

        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
