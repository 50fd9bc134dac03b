/*
 * Combines a remote source that streams update snapshots with a local source that stores the app
 * action title, top action count and visibility, and exposes both through one repository.
 */
package com.obmera.medachat.ui.home

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medachat.persistence.AppActionInfo
import com.google.firebase.database.DataSnapshot
import io.reactivex.Observable

class HomeDataSourceRepository(
    remoteDataSource: HomeRemoteDataSource,
    localDataSource: HomeLocalDataSource
) : BaseRepositoryBoth<HomeRemoteDataSource, HomeLocalDataSource>(remoteDataSource, localDataSource) {


    fun saveAppActionInfo(title: String?, topActions: Int?, isVisible: Boolean?) {

        localDataSource.saveAppActionInfo(title, topActions, isVisible)
    }

    fun listenUpdateChanges(): Observable<DataSnapshot> {

        return remoteDataSource.listenUpdateChanges()
    }

    /**
     * Read from the local source on each access rather than cached here.
     */
    val appActionInfo: AppActionInfo
        get() {

            return localDataSource.appActionInfo
        }

    companion object {

        const val KEY_TITLE = "title"
        const val KEY_TOP_ACTIONS = "top_actions"
        const val KEY_IS_VISIBLE = "visible"
    }
}
