/*
 * Forwards downloads to the remote data source, and existence checks, installs and removals to the
 * local one. Downloads, installs and removals each act on a TaskManager, while exists takes a path
 * and version code. Install and remove hand back the local source's Maybe<Boolean> unchanged.
 */
package com.obmera.medachat.ui.discover

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import io.reactivex.Maybe
import zlc.season.rxdownload4.manager.TaskManager

class DiscoverDataSourceRepository(
    remoteDataSource: DiscoverRemoteDataSource,
    localDataSource: DiscoverLocalDataSource
) : BaseRepositoryBoth<DiscoverRemoteDataSource, DiscoverLocalDataSource>(remoteDataSource, localDataSource) {

    fun download(taskManager: TaskManager) {
        remoteDataSource.download(taskManager)
    }

    fun exists(path: String, versionCode: Int): Boolean {
        return localDataSource.exists(path, versionCode)
    }

    fun installApp(taskManager: TaskManager): Maybe<Boolean> =
        localDataSource.installApp(taskManager)

    fun removeApp(taskManager: TaskManager): Maybe<Boolean> =
        localDataSource.removeApp(taskManager)
}
