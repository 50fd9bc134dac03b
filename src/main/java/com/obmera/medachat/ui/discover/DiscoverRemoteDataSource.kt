/*
 * Starts an rxdownload4 TaskManager download; progress and completion are not observed here.
 */
package com.obmera.medachat.ui.discover

import com.obmera.medabase.base.repository.IRemoteDataSource
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.start

class DiscoverRemoteDataSource : IRemoteDataSource {

    fun download(taskManager: TaskManager) {
        taskManager.start()
    }
}
