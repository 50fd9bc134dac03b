/*
 * Routes shi data requests to one of two sources: game status and option-change events come from
 * the remote source, while stored options are read and saved through the local source. Each method
 * forwards its call unchanged, so this class does no caching, merging or error mapping of its own.
 */
package com.obmera.medachat.ui.shi

import arrow.core.Either

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.bean.ShiGameStatusResponse
import com.obmera.medachat.persistence.ShiOptionsInfo
import com.google.firebase.database.DataSnapshot

import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * Repository that coordinates both the remote data source and the local data source.
 */
class ShiDataSourceRepository constructor(
    remoteDataSource: ShiRemoteDataSource,
    localDataSource: ShiLocalDataSource
) : BaseRepositoryBoth<ShiRemoteDataSource, ShiLocalDataSource>(
    remoteDataSource, localDataSource
) {

    fun getGameStatus(): Flowable<Either<Errors, ShiGameStatusResponse>> = remoteDataSource.getGameStatus()

    fun getShiOptionsInfo(): ShiOptionsInfo {
        return localDataSource.shiOptionsInfo
    }

    fun listenShiOptionsChange(): Observable<DataSnapshot> {
        return remoteDataSource.listenShiOptionsChange()
    }

    /**
     * Both arguments may be null and are passed on as given, so the local source decides how a
     * null is stored.
     */
    fun saveShiOptionsInfo(betaPackageId: String?, showBetaJoin: Boolean?) {
        localDataSource.saveShiOptionsInfo(betaPackageId, showBetaJoin)
    }

    companion object {
        const val KEY_BETA_PACKAGE_ID = "beta_package_id"
        const val KEY_SHOW_BETA_JOIN = "show_beta_join"
    }


}
