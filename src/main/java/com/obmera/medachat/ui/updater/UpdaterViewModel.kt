/*
 * Drives the update check. checkUpdate subscribes to the remote update stream, and for each
 * snapshot it copies the known fields into the local UpdateInfo. It then rereads that UpdateInfo
 * and pushes it into a BehaviorSubject, which the UI reads through observeUpdateViewState.
 * ignoreVersion writes straight to the local store.
 */
package com.obmera.medachat.ui.updater

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class UpdaterViewModel(private val repo: UpdaterDataSourceRepository,
                       private val authRepo: AuthDataSourceRepository) : BaseViewModel() {

    companion object {
        /**
         * Returns the activity-scoped instance and creates it with the factory only when the
         * activity has none yet.
         */
        fun instance(fragmentActivity: FragmentActivity,
                     repo: UpdaterDataSourceRepository,
                     authRepo: AuthDataSourceRepository): UpdaterViewModel {
            return ViewModelProviders
                    .of(fragmentActivity, UpdaterViewModelFactory(repo, authRepo))
                    .get(UpdaterViewModel::class.java)
        }
    }

    /**
     * Seeded with UpdateViewState.initial(), so a new observer gets the current state at once.
     */
    private val mUpdateViewStateSubject: BehaviorSubject<UpdateViewState> = BehaviorSubject.createDefault(UpdateViewState.initial())

    fun getUserInfo() = authRepo.getUserInfo()

    fun ignoreVersion(versionCode: Int) {
        repo.ignoreVersion(versionCode)
    }

    fun observeUpdateViewState(): Observable<UpdateViewState> {
        return mUpdateViewStateSubject.hide()
    }

    fun checkUpdate() {
        repo
                .listenUpdateChanges()
                .doOnNext { dataSnapshot ->
                    try {
                        // getValue yields null for a missing child, and a null code makes
                        // saveUpdateInfo throw; the catch logs it and the emission still reaches
                        // subscribe.
                        val latestVersionCode = dataSnapshot.child(UpdaterDataSourceRepository.KEY_LATEST_VERSION_CODE).getValue(Int::class.java)
                        val latestVersionName = dataSnapshot.child(UpdaterDataSourceRepository.KEY_LATEST_VERSION_NAME).getValue(String::class.java)
                        val lastForcedVersionCode = dataSnapshot.child(UpdaterDataSourceRepository.KEY_LAST_FORCED_VERSION_CODE).getValue(Int::class.java)
                        val apkUrl = dataSnapshot.child(UpdaterDataSourceRepository.KEY_APK_URL).getValue(String::class.java)
                        val description = dataSnapshot.child(UpdaterDataSourceRepository.KEY_DESCRIPTION).getValue(String::class.java)
                        repo.saveUpdateInfo(latestVersionCode, latestVersionName, lastForcedVersionCode, apkUrl, description)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { _ ->
                    val updateInfo = repo.getUpdateInfo()
                    // The state is taken from the local UpdateInfo, not from the snapshot, so a
                    // failed parse still republishes whatever was stored.
                    with(mUpdateViewStateSubject) {
                        onNext(
                                value?.copy(
                                        updateInfo = updateInfo)
                                ?: throw NullPointerException("BehaviorSubject<${UpdateViewState::class.java}> not contain value."))
                    }
                }
    }
}
