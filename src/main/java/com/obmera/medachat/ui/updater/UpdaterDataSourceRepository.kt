/*
 * Routes update calls to two sources: the remote one streams the server's update record, and the
 * local one reads, stores and marks the cached UpdateInfo.
 */
package com.obmera.medachat.ui.updater

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class UpdaterDataSourceRepository(
        remoteDataSource: UpdaterRemoteDataSource,
        localDataSource: UpdaterLocalDataSource)
    : BaseRepositoryBoth<UpdaterRemoteDataSource, UpdaterLocalDataSource>(remoteDataSource, localDataSource) {

    fun fetchUpdateInfoData() = localDataSource.fetchUpdateInfoData()

    fun ignoreVersion(versionCode: Int) = localDataSource.ignoreVersion(versionCode)

    fun getUpdateInfo() = localDataSource.getUpdateInfo()

    fun listenUpdateChanges() = remoteDataSource.listenUpdateChanges()

    fun saveUpdateInfo(latestVersionCode: Int?,
                       latestVersionName: String?,
                       lastForcedVersionCode: Int?,
                       apkUrl: String?,
                       description: String?) {
        localDataSource.saveUpdateInfo(latestVersionCode, latestVersionName, lastForcedVersionCode, apkUrl, description)
    }

    /**
     * Child names under the remote update node; the view model reads each snapshot field by these
     * exact keys, so changing one changes which server field is read and stored.
     */
    companion object {
        const val KEY_LATEST_VERSION_CODE = "latest_version_code"
        const val KEY_LATEST_VERSION_NAME = "latest_version_name"
        const val KEY_LAST_FORCED_VERSION_CODE = "last_forced_version_code"
        const val KEY_APK_URL = "apk_url"
        const val KEY_DESCRIPTION = "description"
    }
}
