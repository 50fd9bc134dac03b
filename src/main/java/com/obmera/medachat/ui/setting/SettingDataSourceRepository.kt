/*
 * Settings repository that sends database resets to the local source and preference writes to the
 * remote source, both held by the base class.
 */
package com.obmera.medachat.ui.setting

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class SettingDataSourceRepository constructor(
    remoteDataSource: SettingRemoteDataSource,
    localDataSource: SettingLocalDataSource
) :
    BaseRepositoryBoth<SettingRemoteDataSource, SettingLocalDataSource>(
        remoteDataSource,
        localDataSource
    ) {
    fun resetDatabase() {
        localDataSource.resetDatabase()
    }

    fun setPreference(key: String, value: Any) {
        remoteDataSource.putSetting(key, value)
    }
}
