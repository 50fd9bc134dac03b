/*
 * Serves a discover screen with Firestore data: app manifests found by package id, a notification
 * count, slider visibility, and FirestoreRecyclerOptions for category and slider lists. It also
 * passes download, install, uninstall and user lookups through to the two repositories. Snapshot
 * listeners write into a new MutableLiveData with postValue, so results can be delivered from the
 * listener thread. Manifest listeners are stored and removed in onCleared, and install and
 * uninstall subscriptions are scoped to this view model through AutoDispose. Builds whose
 * application id ends with "dev" query entries flagged test.
 */
package com.obmera.medachat.ui.discover

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.BuildConfig
import com.obmera.medachat.model.MegaCategory
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.setting.SettingUtil
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.calravan.modules.util.MegaUser
import com.uber.autodispose.AutoDispose

import io.reactivex.Completable

import zlc.season.rxdownload4.manager.TaskManager

class DiscoverViewModel(
        private val repo: DiscoverDataSourceRepository,
        private val authRepo: AuthDataSourceRepository
) : BaseViewModel() {

    /**
     * Holds each registration made by listenMegaManifest so onCleared can detach it; without
     * removal the listeners would keep posting after the view model is gone.
     */
    private val manifestRegistrations = mutableListOf<ListenerRegistration>()

    /**
     * Removes every stored manifest listener and empties the list before the base cleanup runs.
     */
    override fun onCleared() {
        manifestRegistrations.forEach { it.remove() }
        manifestRegistrations.clear()
        super.onCleared()
    }

    /**
     * Hands the task manager to the repository, which decides what the download does.
     */
    fun download(taskManager: TaskManager) {
        repo.download(taskManager)

    }

    /**
     * Queries apps-v4 by build flavour and package id, and reports through manifestFetcher on
     * every snapshot. Only the first matching document is used, so if two documents share a
     * package id, Firestore's result order decides which one wins. A null manifest is reported for
     * a listener error, an empty result or a document that fails to convert.
     */
    private fun listenMegaManifest(packageId: String, manifestFetcher: ManifestFetcher) {
        // Dev builds read the entries marked as test.
        val docRef = if (BuildConfig.APPLICATION_ID.endsWith("dev")) {
            FirebaseFirestore.getInstance().collection("apps-v4")
                    .whereEqualTo("test", true)
                    .whereEqualTo("packageId", packageId)
        } else {
            FirebaseFirestore.getInstance().collection("apps-v4")
                    .whereEqualTo("test", false)
                    .whereEqualTo("packageId", packageId)
        }
        // The registration is kept so onCleared can remove it.
        manifestRegistrations += docRef.addSnapshotListener { querySnapshot, error ->
            if (error != null) {
                manifestFetcher.onManifestFetched(null)
            }
            if (querySnapshot != null && querySnapshot.documents.size > 0) {
                try {
                    // The !! turns a null conversion into an exception, which the catch below
                    // reports as null, like any other mapping failure.
                    val manifest = querySnapshot.documents[0].toObject(MegaManifest::class.java)!!
                    manifestFetcher.onManifestFetched(manifest)
                } catch (e: Exception) {
                    manifestFetcher.onManifestFetched(null)
                }
            } else {
                manifestFetcher.onManifestFetched(null)
            }
        }
    }


    /**
     * Each call adds a new listener that is removed when the view model is cleared. The returned
     * LiveData keeps updating as the document changes.
     */
    fun getManifest(packageId: String): LiveData<MegaManifest> {
        // Each call makes a new LiveData, so two calls for the same id give independent streams
        // backed by separate listeners.
        val data = MutableLiveData<MegaManifest>()
        listenMegaManifest(packageId, object : ManifestFetcher {
            override fun onManifestFetched(megaManifest: MegaManifest?) {
                // postValue is used because the snapshot callback may not run on the main thread;
                // a null manifest is posted as it is.
                data.postValue(megaManifest)
            }
        })
        return data
    }

    fun getNotificationCount(): LiveData<Int> {
        val data = MutableLiveData<Int>()
        // This is the stored last-checked time, which defaults to 0L when nothing is stored, so
        // every document with a date of at least 0 is then counted.
        val preference = SettingUtil.getPreference("app.preference.notification.lastTimeNotificationChecked", 0L)
        FirebaseFirestore.getInstance().collection("notification-messages")
                .whereGreaterThanOrEqualTo("date", preference)
                .addSnapshotListener { snapshot, exception ->
                    if (exception != null) {
                        // On an error nothing is posted, so observers keep the last count.
                        return@addSnapshotListener
                    }
                    // The count is the number of documents dated at or after the stored time; for
                    // example, a stored 1000 and documents dated 900, 1000 and 1500 give 2.
                    val size = snapshot?.documents?.size
                    if (size != null) {
                        data.postValue(size)
                    }
                }
        return data
    }

    fun getUserInfo(): UserInfo {
        return authRepo.getUserInfo()
    }

    /**
     * Subscribes to the repository's Boolean stream, which is disposed through AutoDispose with
     * this view model as scope. Each result is set with setValue, which LiveData allows only on
     * the main thread.
     */
    fun installApp(taskManager: TaskManager): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        repo.installApp(taskManager)
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { t: Boolean -> data.value = t }
        return data
    }

    fun isSliderVisible(): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        // Listens to the slider document in app-categories-v2. It posts false on an error, a
        // missing document, a missing available field or a non-Boolean value.
        FirebaseFirestore.getInstance().collection("app-categories-v2").document("slider")
                .addSnapshotListener { snapshot, exception ->
                    if (exception != null) {
                        data.postValue(false)
                    }
                    if (snapshot != null && snapshot.exists()) {
                        try {
                            // error throws when the field is absent, and the cast below throws for
                            // a non-Boolean; both cases land in the catch.
                            val available = (snapshot.data?.get("available") ?: error(""))
                            data.postValue(available as Boolean)
                        } catch (e: Exception) {
                            data.postValue(false)
                        }
                    } else {
                        data.postValue(false)
                    }
                }
        return data
    }

    /**
     * The action runs only when the Completable is subscribed. It copies the compat id, the first
     * and family names joined by a space, and the preferred username onto the object from
     * MegaUser.creator().
     */
    fun setUser(userInfo: UserInfo): Completable {
        return Completable.fromAction {
            val compatId = userInfo.compatId
            val megaUser = MegaUser.creator()
            megaUser.medaId = compatId.toString()
            megaUser.medaName = userInfo.firstName + " " + userInfo.familyName
            megaUser.phoneNumber = userInfo.preferredUsername.toString()
        }
    }

    /**
     * Selects categories with available true and categoryType 0 to 3, ordered by rank. The
     * lifecycle owner lets the adapter start and stop listening along with it.
     */
    fun setupFirebaseCategories(lifecycleOwner: LifecycleOwner): FirestoreRecyclerOptions<MegaCategory> {
        val docRef = FirebaseFirestore.getInstance().collection("app-categories-v2")
                .whereEqualTo("available", true)
                .whereIn("categoryType", listOf(0, 1, 2, 3))
                .orderBy("rank")
        return FirestoreRecyclerOptions.Builder<MegaCategory>()
                .setLifecycleOwner(lifecycleOwner)
                .setQuery(docRef, MegaCategory::class.java)
                .build()
    }

    /**
     * Uses the same flavour split as listenMegaManifest, selecting manifests whose categories
     * array contains slider.
     */
    fun setupMegaSliders(lifecycleOwner: LifecycleOwner): FirestoreRecyclerOptions<MegaManifest> {
        val docRef = if (BuildConfig.APPLICATION_ID.endsWith("dev")) {
            FirebaseFirestore.getInstance().collection("apps-v4")
                    .whereEqualTo("test", true)
                    .whereArrayContains("categories", "slider")
        } else {
            FirebaseFirestore.getInstance().collection("apps-v4")
                    .whereEqualTo("test", false)
                    .whereArrayContains("categories", "slider")
        }
        return FirestoreRecyclerOptions.Builder<MegaManifest>()
                .setLifecycleOwner(lifecycleOwner)
                .setQuery(docRef, MegaManifest::class.java)
                .build()
    }

    fun taskExists(path: String, versionCode: Int): Boolean {
        return repo.exists(path, versionCode)
    }

    /**
     * Works the same way as installApp, but drives the repository's removeApp stream.
     */
    fun uninstallApp(taskManager: TaskManager): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        repo.removeApp(taskManager)
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { t: Boolean -> data.value = t }
        return data
    }

    companion object {
        /**
         * Goes through ViewModelProviders with the factory, so repeated calls for one fragment
         * return the same live instance, and repositories passed in later calls are ignored.
         */
        fun instance(fragment: Fragment, repo: DiscoverDataSourceRepository, authRepo: AuthDataSourceRepository): DiscoverViewModel {
            return ViewModelProviders.of(fragment, DiscoverViewModelFactory(repo, authRepo)).get(DiscoverViewModel::class.java)
        }
    }

    /**
     * Callback used by listenMegaManifest; a null argument means no usable manifest was found.
     */
    interface ManifestFetcher {
        fun onManifestFetched(megaManifest: MegaManifest?)
    }
}
