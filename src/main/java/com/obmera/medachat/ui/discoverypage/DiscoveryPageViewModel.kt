/*
 * Loads a screen layout from Firebase Remote Config, parses it into a UI object and hands it out
 * through LiveData, with the last stored result from Cacher returned at once. The fetched result
 * is kept in cache and written to Cacher, so a later call can show it before the network replies.
 * The class also holds the Litho StateHandler, a scroll position and the location tracking flag.
 * The companion object keeps one shared instance for all callers.
 */
package com.obmera.medachat.ui.discoverypage

import android.app.Activity
import android.os.Handler

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.RowComponents.UI
import com.obmera.medachat.ui.RowComponents.CustomGson
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.facebook.litho.ComponentTree
import com.facebook.litho.StateHandler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class  DiscoveryPageViewModel(private  val authRepo: AuthDataSourceRepository) :BaseViewModel(){
    var cache:UI? = null
    var scrollPos:Int = 0
    val stateHandlerData = MutableLiveData<StateHandler>()
    /**
     * The returned Pair holds the stored result, or null when noCache is true, and a LiveData that
     * gets one fresh result later; Handler() needs a thread with a Looper.
     */
    fun getContents(activity: Activity,noCache:Boolean=false):Pair<FetchResult?,LiveData<FetchResult>>{
        val mContents = MutableLiveData<FetchResult>()

        Handler().postDelayed({
            val firebaseConfig = FirebaseRemoteConfig.getInstance()
            // An interval of 0 seconds asks for fresh values instead of reusing earlier fetched
            // ones.
            firebaseConfig.fetch(0).addOnCompleteListener {
                //Activating the current and immediate config value for current session
                firebaseConfig.activate().addOnCompleteListener {
                    // This runs after activation whether or not the fetch succeeded, so it may
                    // read values that were already active.
                    val retrieved = FirebaseRemoteConfig.getInstance().getString("DYNAMICCONTENTSCREEN")
                    //An empty value means nothing could be retrieved
                    if(retrieved != "")
                        try {
                            // A parse failure posts ERROR and leaves cache and Cacher unchanged.
                            val parsed = CustomGson().fromJson<UI>(retrieved, UI::class.java)
                            cache = parsed
                            Cacher.store(FetchResult(ResultType.SUCCESSFUL,parsed))
                            mContents.postValue(FetchResult(ResultType.SUCCESSFUL,parsed))
                        }catch (e:Exception){
                            mContents.postValue(FetchResult(ResultType.ERROR))
                        }
                    else
                        mContents.postValue(FetchResult(ResultType.NETWORKERROR))
                }
            }
        },0)

        return Pair(if (!noCache)Cacher.retrive(FetchResult::class) as FetchResult? else null,mContents)
    }

    fun getStateHandler() = stateHandlerData.value

    fun updateStateHandler(componentTree: ComponentTree?){
       componentTree?.apply {
           // This sets value directly, so it must be called on the main thread.
           stateHandlerData.value = acquireStateHandler()
       }
    }
    companion object {
        /**
         * Once this is set, both instance overloads return it and ignore their arguments,
         * including authRepo.
         */
        var existsingInstance: DiscoveryPageViewModel? = null
        fun instance(activity:FragmentActivity,authRepo: AuthDataSourceRepository):DiscoveryPageViewModel {
            if (existsingInstance !=null)
                return existsingInstance!!
            else {
                existsingInstance = ViewModelProviders.of(activity,DiscoveryPageViewModelFactory(authRepo)).get(DiscoveryPageViewModel::class.java)
                return existsingInstance!!
            }
        }
        fun instance(fragment: Fragment,authRepo: AuthDataSourceRepository):DiscoveryPageViewModel {
            if (existsingInstance !=null)
                return existsingInstance!!
            else {
                // This throws if the fragment is not attached to an activity.
                existsingInstance = ViewModelProviders.of(fragment.activity!!,DiscoveryPageViewModelFactory(authRepo)).get(DiscoveryPageViewModel::class.java)
                return existsingInstance!!
            }
        }
    }

    val locationTrackerState:MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }


    fun getUserInfo() =
        authRepo.getUserInfo()

    //Posts the current location tracking status
    fun updateLocationStatus(status:Boolean){
        // postValue lets any thread report the status.
        locationTrackerState.postValue(status)
    }

}
