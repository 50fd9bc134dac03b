/*
 * Backs the home screen with Firestore and repository data. Firestore queries build recycler
 * options for the app-actions list and a live notification count. listenAppActionChanges saves
 * parsed update snapshots into the repository and republishes the stored info through a
 * BehaviorSubject, which observers read via observeAppActionViewState. The subscription is tied to
 * this view model with AutoDispose, and instance builds the view model through a factory that
 * supplies both repositories.
 */
package com.obmera.medachat.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.model.AppAction
import com.obmera.medachat.persistence.AppActionInfo
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.setting.SettingUtil
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class HomeViewModel(
    private val repo: HomeDataSourceRepository,
    private val authRepo: AuthDataSourceRepository
) : BaseViewModel() {

    val appActionInfo: AppActionInfo
        get() = repo.appActionInfo

    /**
     * With onlyTop the query returns at most five documents; either way results are sorted by
     * rank, and the lifecycle owner starts and stops the adapter's listening.
     */
    fun getFirestoreOptions(
        lifecycleOwner: LifecycleOwner,
        onlyTop: Boolean
    ): FirestoreRecyclerOptions<AppAction> {
        val query = if (onlyTop) FirebaseFirestore.getInstance()
            .collection("app-actions").limit(5).orderBy("rank")
        else FirebaseFirestore.getInstance()
            .collection("app-actions")
            .orderBy("rank")

        val options =
            FirestoreRecyclerOptions.Builder<AppAction>()
                .setLifecycleOwner(lifecycleOwner)
                .setQuery(
                    query,
                    AppAction::class.java
                ).build()

        return options
    }

    fun getNotificationCount(): LiveData<Int> {
        val data = MutableLiveData<Int>()
        // Defaults to 0 when never stored, so every notification dated at least 0 counts.
        val lastCheckedTime =
            SettingUtil.getPreference("app.preference.notification.lastTimeNotificationChecked", 0L)
        val db = FirebaseFirestore.getInstance()
        val ref = db.collection("notification-messages").whereGreaterThanOrEqualTo("date", lastCheckedTime)
        // Each snapshot posts the full count of matching documents; on error or a null snapshot
        // nothing is posted and observers keep the last count.
        ref.addSnapshotListener { snapshot, exception ->
            if (exception != null) {
                return@addSnapshotListener
            }
            val length = snapshot?.documents?.size

            length?.let {
                data.postValue(it)
            }
        }
        return data
    }

    val userInfo: UserInfo
        get() {
            return authRepo.getUserInfo()
        }

    fun listenAppActionChanges() {
        repo.listenUpdateChanges()
            .doOnNext { dataSnapshot: DataSnapshot ->
                try {
                    // The title node becomes a JSON string whatever its shape, while top_actions
                    // and visible are read as Int and Boolean.
                    val title = Gson().toJson(dataSnapshot.child("title").value)
                    val topAction = dataSnapshot.child("top_actions").getValue(Int::class.java)
                    val visible = dataSnapshot.child("visible").getValue(Boolean::class.java)
                    repo.saveAppActionInfo(title, topAction, visible)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // doOnNext runs before this block for each snapshot, so the info read back already
                // holds the values just saved.
                val appActionInfo = repo.appActionInfo
                val currentState = this.mAppActionViewState.value
                    ?: throw NullPointerException("BehaviorSubject<${AppActionViewState::class.java}> not contain value.")
                this.mAppActionViewState.onNext(
                    currentState.copy(appActionInfo)
                )
            }
    }

    /**
     * Created with an initial state, so every new observer gets a value at once.
     */
    private val mAppActionViewState =
        BehaviorSubject.createDefault(AppActionViewState.initial())

    fun observeAppActionViewState(): Observable<AppActionViewState> {
        return mAppActionViewState.hide()
    }

    companion object {
        fun instance(
            fragment: Fragment,
            repo: HomeDataSourceRepository,
            authRepo: AuthDataSourceRepository
        ): HomeViewModel {
            // Returns the fragment's existing instance if there is one, in which case the factory
            // and the passed repositories go unused.
            return ViewModelProviders.of(
                fragment, HomeViewModelFactory(repo, authRepo)
            )
                .get(HomeViewModel::class.java)
        }
    }

}
