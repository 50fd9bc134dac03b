/*
 * Keeps update state in one UpdateInfo object: the reads return that same instance, ignoreVersion
 * records a skipped version, and saveUpdateInfo overwrites its fields with values from a remote
 * snapshot.
 */
package com.obmera.medachat.ui.updater

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.persistence.UpdateInfo

import io.reactivex.Observable

class UpdaterLocalDataSource(private val updateInfo: UpdateInfo) : ILocalDataSource {

    fun fetchUpdateInfoData() = Observable.just(updateInfo)!!

    fun ignoreVersion(versionCode: Int) { updateInfo.lastIgnoredVersion = versionCode }

    fun getUpdateInfo() = updateInfo

    fun saveUpdateInfo(latestVersionCode: Int?,
                       latestVersionName: String?,
                       lastForcedVersionCode: Int?,
                       apkUrl: String?,
                       description: String?) {
        // The !! checks throw NullPointerException on a null code; a null lastForcedVersionCode
        // fails only after both latest fields are written.
        updateInfo.latestVersionCode = latestVersionCode!!
        updateInfo.latestVersionName = latestVersionName
        updateInfo.lastForcedVersionCode = lastForcedVersionCode!!
        updateInfo.apkUrl = apkUrl
        updateInfo.description = description
    }
}
