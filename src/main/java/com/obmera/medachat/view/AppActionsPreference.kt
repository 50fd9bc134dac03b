/*
 * Shows a settings row that holds a grid of app actions read from the Firestore "app-actions"
 * collection. The host must call setUp before the row is bound. onBindViewHolder reads the stored
 * fields, builds options through getFirestoreOptions and attaches an AppActionsAdapter tagged with
 * the settings-fragment owner. The init block sets the layout so that the Preference inflates
 * preference_app_actions.
 */
package com.obmera.medachat.view

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmera.medachat.R
import com.obmera.medachat.model.AppAction
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.home.AppActionHandlerParams
import com.obmera.medachat.ui.home.AppActionsAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class AppActionsPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    var fragment: Fragment? = null
    var lifecycleOwner: LifecycleOwner? = null
    var userInfo: UserInfo? = null

    init {
        layoutResource = R.layout.preference_app_actions
    }

    /**
     * Only stores these values. Calling it after the row is bound changes nothing on screen until
     * the row is bound again.
     */
    fun setUp(fragment: Fragment,
              lifecycleOwner: LifecycleOwner,
              userInfo: UserInfo) {
        this.fragment = fragment
        this.lifecycleOwner = lifecycleOwner
        this.userInfo = userInfo
    }

    private fun getFirestoreOptions(lifecycleOwner: LifecycleOwner, onlyTop: Boolean): FirestoreRecyclerOptions<AppAction> {
        // With onlyTop set, the query keeps at most five actions by rank, which fills exactly one
        // row of the five-column grid. Otherwise every document is returned, ordered by rank.
        val query: Query = if (onlyTop) {
            FirebaseFirestore.getInstance().collection("app-actions")
                    .limit(5)
                    .orderBy("rank")
        } else {
            FirebaseFirestore.getInstance().collection("app-actions").orderBy("rank")
        }

        // The lifecycle owner lets the FirebaseUI adapter start and stop listening along with that
        // lifecycle.
        return FirestoreRecyclerOptions.Builder<AppAction>()
                .setLifecycleOwner(lifecycleOwner)
                .setQuery(query, AppAction::class.java)
                .build()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val view = holder.itemView
        // If this row is bound before setUp, the RecyclerView gets no adapter and no layout
        // manager, so it shows nothing.
        if (fragment != null && lifecycleOwner != null && userInfo != null) {
            val homeAppActionOptions = getFirestoreOptions(lifecycleOwner!!, true)
            val mHomeAppActionsAdapter = AppActionsAdapter(AppActionsAdapter.AppActionOwner.SETTING_FRAGMENT, homeAppActionOptions).apply {
                appActionHandlerParams = AppActionHandlerParams(this@AppActionsPreference.fragment!!, this@AppActionsPreference.userInfo!!)
            }

            view.findViewById<RecyclerView>(R.id.appActions).layoutManager =
                    GridLayoutManager(fragment!!.context, 5)
            view.findViewById<RecyclerView>(R.id.appActions).adapter = mHomeAppActionsAdapter
        }
    }
}
