/*
 * Game-status and manifest state for the Shi screen, held in a ViewModel. getGameStatus turns one
 * repository call into a sequence of Result values and folds each into shiViewStateSubject, which
 * the UI reads through observeShiViewState. listenShiOptionsChange stores each options snapshot in
 * the repository and then publishes the stored copy through mShiOptionsInfoViewState. Manifests
 * are read from Firestore into fresh LiveData through the ManifestFetcher callback. Countdown,
 * user setup and analytics helpers complete the screen's needs.
 */
package com.obmera.medachat.ui.shi

import android.os.CountDownTimer
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import arrow.core.Either
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.http.globalHandleError
import com.obmera.medachat.http.service.bean.ShiGameStatusResponse
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.discover.DiscoverDataSourceRepository
import com.obmera.medachat.utils.Result
import com.obmera.medachat.utils.logEvent
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.calravan.modules.util.MegaUser
import com.uber.autodispose.AutoDispose
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import zlc.season.rxdownload4.manager.TaskManager

/**
 * The three repositories are injected through ShiViewModelFactory; this class owns no storage of
 * its own beyond the two state subjects and the timer.
 */
class ShiViewModel(
    private val authRepo: AuthDataSourceRepository,
    private val discoverRepo: DiscoverDataSourceRepository,
    private val repo: ShiDataSourceRepository
) : BaseViewModel() {

    companion object {

        /**
         * ViewModelProviders returns the instance already stored for this fragment when one
         * exists, so the repositories passed on later calls are used only when the first instance
         * is created.
         */
        fun instance(
            fragment: Fragment,
            authRepo: AuthDataSourceRepository,
            discoverRepo: DiscoverDataSourceRepository,
            repo: ShiDataSourceRepository
        ): ShiViewModel {
            val factory = ShiViewModelFactory(authRepo, discoverRepo, repo)
            return ViewModelProviders.of(fragment, factory).get(ShiViewModel::class.java)
        }
    }

    /**
     * Seeded with an initial state so that .value is filled from the start; the null checks in the
     * subscribers below only guard the case where it holds nothing.
     */
    private val mShiOptionsInfoViewState: BehaviorSubject<ShiOptionsViewState> =
        BehaviorSubject.createDefault(ShiOptionsViewState.initial())
    private val shiViewStateSubject = BehaviorSubject.createDefault(ShiViewState.initial())
    /**
     * Holds the timer most recently created by startCountDown; each call replaces the reference.
     */
    private var countdown: CountDownTimer? = null

    /**
     * Single read of the beta document from the default Firebase app; a missing document, a failed
     * mapping and a failed request all reach the fetcher as null, so callers see one failure
     * signal.
     */
    private fun listenShiBetaManifest(manifestFetcher: ManifestFetcher) {
        val db = FirebaseFirestore.getInstance(FirebaseApp.getInstance())
        val doc = db.collection("default-apps-v4").document("MedaGamesBeta")
        doc.get().addOnSuccessListener {
            if (it.exists()) {
                try {
                    // The !! turns a null mapping result into an exception, which the catch below
                    // reports as null.
                    val manifest = it.toObject(MegaManifest::class.java)!!
                    manifestFetcher.onManifestFetched(manifest)
                } catch (e: Exception) {
                    manifestFetcher.onManifestFetched(null)
                }
            } else {
                manifestFetcher.onManifestFetched(null)
            }
        }.addOnFailureListener { manifestFetcher.onManifestFetched(null) }
    }

    /**
     * Unlike the beta read, this registers a snapshot listener, so the fetcher is called again
     * each time the document changes, not just once.
     */
    private fun listenShiManifest(manifestFetcher: ManifestFetcher) {
        val db = FirebaseFirestore.getInstance()
        val doc = db.collection("default-apps-v4").document("MedaGames")
        doc.addSnapshotListener { snapshot, e ->
            if (e != null) manifestFetcher.onManifestFetched(null)
            if (snapshot != null && snapshot.exists()) {
                try {
                    val manifest = snapshot.toObject(MegaManifest::class.java)!!
                    manifestFetcher.onManifestFetched(manifest)
                } catch (e: java.lang.Exception) {
                    manifestFetcher.onManifestFetched(null)
                }
            } else {
                manifestFetcher.onManifestFetched(null)
            }
        }
    }

    /**
     * Failures are only printed; the caller gets no signal that the download did not start.
     */
    fun download(taskManager: TaskManager) {
        try {
            discoverRepo.download(taskManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Because startWith prepends, the second call's value comes first: subscribers see Idle, then
     * Loading, then one Success or Failure. The map expects an Either after globalHandleError,
     * Left carrying the error and Right the response. onErrorReturn turns a stream error into a
     * Failure, and the subscription is bound to this ViewModel through AutoDispose.
     */
    fun getGameStatus() {
        repo.getGameStatus().compose(globalHandleError())
            .map<Result<ShiGameStatusResponse>> { either ->
                return@map when (either) {
                    is Either.Left -> Result.failure(either.a)
                    is Either.Right -> Result.success(either.b)
                }
            }
            .startWith(Result.loading<ShiGameStatusResponse>())
            .startWith(Result.idle())
            .onErrorReturn { Result.failure(it) }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Every branch copies the current state, so fields other than isLoading, throwable
                // and response are kept; Idle and Loading clear any earlier response or error.
                when (it) {
                    is Result.Idle -> {
                        val currentState = shiViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ShiViewState::class.java}> not contain value.")
                        shiViewStateSubject.onNext(
                            currentState.copy(
                                isLoading = false,
                                throwable = null,
                                response = null
                            )
                        )
                    }
                    is Result.Loading -> {
                        val currentState = shiViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ShiViewState::class.java}> not contain value.")
                        shiViewStateSubject.onNext(
                            currentState.copy(
                                isLoading = true,
                                throwable = null,
                                response = null
                            )
                        )
                    }
                    is Result.Failure -> {
                        val currentState = shiViewStateSubject.value
                            ?: throw NullPointerException("BehaviorSubject<${ShiViewState::class.java}> not contain value.")
                        shiViewStateSubject.onNext(
                            currentState.copy(
                                isLoading = false,
                                throwable = it.error,
                                response = null
                            )
                        )
                    }
                    is Result.Success -> {
                        // A response without an id is treated as no game: UNKNOWN type, startTime
                        // 0 and prize 0.0.
                        if (it.data.id == null) {
                            val currentState = shiViewStateSubject.value
                                ?: throw NullPointerException("BehaviorSubject<${ShiViewState::class.java}> not contain value.")
                            shiViewStateSubject.onNext(
                                currentState.copy(
                                    isLoading = false,
                                    throwable = null,
                                    response = GameStat(
                                        gameType = GameType.UNKNOWN,
                                        startTime = 0,
                                        prize = 0.0
                                    )
                                )
                            )
                        } else {
                            // The match is exact and case-sensitive, so "started" or any other
                            // unlisted status becomes UNKNOWN.
                            val gameType = when (it.data.status) {
                                "Started" -> GameType.STARTED
                                "InProgress" -> GameType.IN_PROGRESS
                                "Scheduled" -> GameType.SCHEDULED
                                else -> GameType.UNKNOWN
                            }
                            val currentState = shiViewStateSubject.value
                                ?: throw NullPointerException("BehaviorSubject<${ShiViewState::class.java}> not contain value.")
                            shiViewStateSubject.onNext(
                                currentState.copy(
                                    isLoading = false,
                                    throwable = null,
                                    response = GameStat(
                                        gameType = gameType,
                                        startTime = it.data.startTime,
                                        prize = it.data.prize
                                    )
                                )
                            )
                        }
                    }
                }
            }
    }

    /**
     * Each call starts a new read and returns new LiveData. postValue can be called from any
     * thread, and a failed read posts null, so observers must handle null.
     */
    fun getShiBetaManifest(): LiveData<MegaManifest> {
        val data = MutableLiveData<MegaManifest>()
        listenShiBetaManifest(object : ManifestFetcher {
            override fun onManifestFetched(megaManifest: MegaManifest?) {
                data.postValue(megaManifest)
            }
        })
        return data
    }

    /**
     * Each call adds another snapshot listener, and the returned LiveData gets a new value on
     * every document change.
     */
    fun getShiManifest(): LiveData<MegaManifest> {
        val data = MutableLiveData<MegaManifest>()
        listenShiManifest(object : ManifestFetcher {
            override fun onManifestFetched(megaManifest: MegaManifest?) {
                data.postValue(megaManifest)
            }
        })
        return data
    }

    fun getUserInfo(): UserInfo = authRepo.getUserInfo()

    /**
     * The doOnNext step saves the parsed options before the subscriber reads them back through
     * getShiOptionsInfo, so the published state reflects the latest snapshot. If parsing throws,
     * nothing is saved, but the subscriber still runs and republishes what was stored before.
     */
    fun listenShiOptionsChange() {
        repo.listenShiOptionsChange().doOnNext {
            try {
                // Gson serializes the raw value, so a string value abc is saved as "abc" with the
                // quotes included, and a missing child becomes the text null.
                val betaId = Gson().toJson(it.child("beta_package_id").value)
                // Yields null when the child is absent, and that null is passed to the save
                // unchanged.
                val isVisible = it.child("show_beta_join").getValue(Boolean::class.java)
                repo.saveShiOptionsInfo(betaId, isVisible)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.`as`(AutoDispose.autoDisposable(this)).subscribe {
            val shiOptionsInfo = repo.getShiOptionsInfo()
            val currentState = mShiOptionsInfoViewState.value
                ?: throw NullPointerException("BehaviorSubject<${ShiOptionsViewState::class.java}> not contain value.")
            mShiOptionsInfoViewState.onNext(
                currentState.copy(shiOptionsInfo = shiOptionsInfo)
            )
        }
    }

    /**
     * Records a shi_join_click event whose only parameter is the given type.
     */
    fun logClick(type: String) {
        val params = bundleOf("shi_type" to type)
        params.logEvent("shi_join_click")
    }

    /**
     * The three download events share this parameter set (type, manifest version and versionCode)
     * and differ only in the event name.
     */
    fun logDownloadBegin(type: String, shiManifest: MegaManifest) {
        val params = bundleOf(
            "shi_type" to type,
            "version" to shiManifest.version,
            "version_code" to shiManifest.versionCode
        )
        params.logEvent("shi_download_begin")
    }

    fun logDownloadFail(type: String, shiManifest: MegaManifest) {
        val params = bundleOf(
            "shi_type" to type,
            "version" to shiManifest.version,
            "version_code" to shiManifest.versionCode
        )
        params.logEvent("shi_download_fail")
    }

    fun logDownloadSuccess(type: String, shiManifest: MegaManifest) {
        val params = bundleOf(
            "shi_type" to type,
            "version" to shiManifest.version,
            "version_code" to shiManifest.versionCode
        )
        params.logEvent("shi_download_success")
    }

    /**
     * hide() keeps the subject from being cast and fed by callers, and a new subscriber
     * immediately gets the latest options state.
     */
    fun observeShiOptionInfoViewState(): Observable<ShiOptionsViewState> =
        mShiOptionsInfoViewState.hide()

    /**
     * distinctUntilChanged drops a state equal to the previous one by ShiViewState equality, so
     * repeating the same response emits nothing new.
     */
    fun observeShiViewState(): Observable<ShiViewState> =
        shiViewStateSubject.hide().distinctUntilChanged()

    /**
     * Runs only when the Completable is subscribed. A string template renders a null name part as
     * the text null, e.g. first name Ann with no family name gives "Ann null".
     */
    fun setShiUser(userInfo: UserInfo): Completable = Completable.fromAction {
        val id = userInfo.compatId
        MegaUser.creator().apply {
            medaId = id.toString()
            medaName = "${userInfo.firstName} ${userInfo.familyName}"
            phoneNumber = userInfo.preferredUsername.toString()
        }
    }

    /**
     * With a start time 5000 ms from now, onTick posts about 5000, 4000 and so on down, then
     * onFinish posts 0. A start time already past gives a non-positive duration, which
     * CountDownTimer finishes at once, posting 0. setValue is used, so this must be called on the
     * main thread.
     */
    fun startCountDown(gameStartTime: Long): LiveData<Long> {
        val data = MutableLiveData<Long>()
        val diff = gameStartTime - System.currentTimeMillis()
        countdown = object : CountDownTimer(diff, 1000) {
            override fun onFinish() {
                data.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                data.value = millisUntilFinished
            }
        }.also { it.start() }
        return data
    }

    /**
     * Delegates to discoverRepo; the path and versionCode are passed on unchanged.
     */
    fun taskExists(path: String, versionCode: Int) =
        discoverRepo.exists(path, versionCode)

    /**
     * A null argument means the document was absent, could not be mapped or could not be read.
     */
    interface ManifestFetcher {
        fun onManifestFetched(megaManifest: MegaManifest?)
    }
}
