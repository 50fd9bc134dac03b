/*
 * Shows a live Firestore list of categories and turns each row into an app grid, a horizontal
 * slider or an app-action grid, chosen by the row's categoryType. Each bind builds a fresh
 * Firestore query and nested FirestoreRecyclerAdapter for the row. release then stops the adapter
 * already on the inner list before the new one is attached, so only the newest query keeps
 * listening. App and slider rows hand their adapter a CategorySizeListener that collapses the row
 * when it reports size zero. App queries pick documents with test true when the application id
 * ends in "dev", and test false otherwise.
 */
package com.obmera.medachat.ui.discover

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medachat.BuildConfig
import com.obmera.medachat.R
import com.obmera.medachat.model.AppAction
import com.obmera.medachat.model.MegaCategory
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.home.AppActionHandlerParams
import com.obmera.medachat.ui.home.AppActionsAdapter
import com.obmera.medachat.utils.view.SliderItemDecoration
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.uber.autodispose.ScopeProvider
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

/**
 * Outer adapter whose items are MegaCategory snapshots, each row owning one inner RecyclerView.
 * lifecycleOwner is shared by every inner adapter it creates, and release relies on that when it
 * detaches them.
 */
class AppsCategoryAdapter(
    private val scopeProvider: ScopeProvider,
    private val firebaseRecyclerOptions: FirestoreRecyclerOptions<MegaCategory>,
    private val lifecycleOwner: LifecycleOwner,
    private val appEventListener: FeaturedAppsAdapter.AppEventListener,
    private val context: Context,
    private val fragment: BaseFragment,
    private val userInfo: UserInfo
) : FirestoreRecyclerAdapter<MegaCategory, AutoDisposeViewHolder>(firebaseRecyclerOptions), KodeinAware {

    /**
     * Row kinds returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val VIEW_TYPE_APPS = 0
        const val VIEW_TYPE_SLIDER = 1
        const val VIEW_TYPE_APP_ACTION = 2
    }

    override val kodein: Kodein = Kodein.lazy { closestKodein() }

    private fun getAppActionOptions(): FirestoreRecyclerOptions<AppAction> {

        // Firestore combines limit and orderBy whatever the call order, so this gives the four
        // lowest-ranked actions; documents without a rank field are left out by the ordering.
        val query = FirebaseFirestore.getInstance().collection("app-actions").limit(4).orderBy("rank")
        // Binding the options to lifecycleOwner makes the adapter start and stop listening with
        // that lifecycle.
        return FirestoreRecyclerOptions.Builder<AppAction>()
                .setLifecycleOwner(lifecycleOwner)
                .setQuery(query, AppAction::class.java)
                .build()
    }

    /**
     * Matches apps whose categories array contains the given value; callers pass the category's
     * document id, not its display name.
     */
    private fun getAppsOption(
        lifecycleOwner: LifecycleOwner,
        categoryName: String
    ): FirestoreRecyclerOptions<MegaManifest> {
        // development builds list only the apps marked as test
        val query = if (BuildConfig.APPLICATION_ID.endsWith("dev")) {
            FirebaseFirestore.getInstance().collection("apps-v4").whereEqualTo("test", true)
                .whereArrayContains("categories", categoryName)

        } else {
            FirebaseFirestore.getInstance().collection("apps-v4").whereEqualTo("test", false)
                .whereArrayContains("categories", categoryName)
        }
        return FirestoreRecyclerOptions.Builder<MegaManifest>().setLifecycleOwner(lifecycleOwner)
            .setQuery(query, MegaManifest::class.java).build()
    }

    private fun getSliderOption(
        lifecycleOwner: LifecycleOwner,
        categoryName: String
    ): FirestoreRecyclerOptions<MegaManifest> {
        // Same filters as getAppsOption plus ordering by sliderRank, so apps without a sliderRank
        // field are not returned.
        val query = if (BuildConfig.APPLICATION_ID.endsWith("dev")) {
            FirebaseFirestore.getInstance().collection("apps-v4").whereEqualTo("test", true)
                .whereArrayContains("categories", categoryName).orderBy("sliderRank")

        } else {
            FirebaseFirestore.getInstance().collection("apps-v4").whereEqualTo("test", false)
                .whereArrayContains("categories", categoryName).orderBy("sliderRank")
        }
        return FirestoreRecyclerOptions.Builder<MegaManifest>().setLifecycleOwner(lifecycleOwner)
            .setQuery(query, MegaManifest::class.java).build()
    }

    /**
     * Maps categoryType to a row kind: 0 and 1 give an app grid, 2 a slider, 3 an action grid. Any
     * other value falls back to the base view type.
     */
    override fun getItemViewType(position: Int): Int {
        // If reading the snapshot at this position throws, the base view type is used instead of
        // crashing.
        return try {
            return when (snapshots[position].categoryType) {
                0, 1 -> VIEW_TYPE_APPS
                2 -> VIEW_TYPE_SLIDER
                3 -> VIEW_TYPE_APP_ACTION
                else -> super.getItemViewType(position)
            }
        } catch (ex: Exception) {
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(
        holder: AutoDisposeViewHolder,
        position: Int,
        megaCategory: MegaCategory
    ) {
        // The branch is worked out again from the current snapshot, not taken from the holder, so
        // the cast in each branch expects the holder made for that same type.
        when (getItemViewType(position)) {
            VIEW_TYPE_APPS -> {
                val appsHolder = holder as AppsCategoryHolder
                // A new query and adapter are made on every bind. Their listening is tied to
                // lifecycleOwner until the holder is bound again, which releases the old adapter.
                val options = getAppsOption(lifecycleOwner, megaCategory.id)

                // The listener shows or collapses this whole row from the count that the inner
                // adapter reports, so a category with no matching apps takes no space.
                val appsAdapter = FeaturedAppsAdapter(
                    scopeProvider,
                    options,
                    megaCategory,
                    object : CategorySizeListener {
                        override fun onSizeChanged(size: Int) {
                            if (size > 0) {
                                (holder as AppsCategoryHolder).setVisibility(true)
                            } else (holder as AppsCategoryHolder).setVisibility(false)
                        }
                    })

                appsAdapter.appEventListener = appEventListener
                // Only categoryType 1 rows get the light background tint here.
                if (megaCategory.categoryType == 1) appsHolder.appsCategoryHolder.setBackgroundColor(
                    Color.parseColor("#F8F9FD")
                )
                appsHolder.categoryName.visibility = if (megaCategory.showTitle) View.VISIBLE else View.GONE
                // Column count: 4 by default, 3 when iconSize is over 56. For example, iconSize 64
                // gives 3 columns and iconSize 56 gives 4.
                var space = 4
                if (megaCategory.iconSize > 56) space = 3
                appsHolder.categoryName.text = megaCategory.categoryName.getLocalizedValue()
                appsHolder.apps.layoutManager = GridLayoutManager(context, space)
                // The previous inner adapter must be stopped before the new one replaces it.
                // Otherwise the old query keeps listening and its lifecycle observer can restart
                // it.
                release(appsHolder.apps)
                appsHolder.apps.adapter = appsAdapter
            }
            VIEW_TYPE_SLIDER -> {
                val sliderHolder = holder as SliderCategoryHolder

                val options = getSliderOption(lifecycleOwner, megaCategory.id)
                val sliderAdapter = SliderAdapter(
                    options,
                    context,
                    appEventListener,
                    object : CategorySizeListener {
                        override fun onSizeChanged(size: Int) {
                            if (size > 0) {
                                (holder as SliderCategoryHolder).setVisibility(true)
                            } else (holder as SliderCategoryHolder).setVisibility(false)
                        }
                    })

                // A new horizontal layout manager is set on each bind. Its layout-params check
                // rewrites every child's width.
                sliderHolder.slider.layoutManager =
                    object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                        override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                            // force each item to three quarters of the slider width
                            if (lp != null) {
                                // width is the slider's own width as the layout manager sees it.
                                // On a 1080 px wide slider, each item becomes 810 px.
                                lp.width = (width * 0.75).toInt()
                            }
                            // Returning true makes RecyclerView keep the modified params instead
                            // of generating new ones.
                            return true
                        }
                    }
                release(sliderHolder.slider)
                sliderHolder.slider.adapter = sliderAdapter

                // Holders are reused across binds, so the decoration is added only once; adding it
                // each time would stack the spacing.
                if (sliderHolder.slider.itemDecorationCount == 0) {
                    sliderHolder.slider.addItemDecoration(SliderItemDecoration())
                }
            }
            VIEW_TYPE_APP_ACTION -> {
                val appActionsHolder = holder as AppActionsCategoryHolder
                // The action query takes nothing from megaCategory, so every action row shows the
                // same actions.
                val options = getAppActionOptions()
                val adapter = AppActionsAdapter(
                    AppActionsAdapter.AppActionOwner.DISCOVER_FRAGMENT,
                    options
                )
                // Gives the action handler the hosting fragment and the current user info.
                adapter.appActionHandlerParams = AppActionHandlerParams(fragment, userInfo)
                // Four columns, matching the query limit of four, so the actions fill a single
                // row.
                appActionsHolder.appActions.layoutManager = GridLayoutManager(context, 4)
                release(appActionsHolder.appActions)
                appActionsHolder.appActions.adapter = adapter
            }
            else -> {
            }
        }
    }

    /**
     * Detaches and stops whatever Firestore adapter the list currently holds. It does nothing when
     * the list has no adapter or one of another type.
     */
    private fun release(list: RecyclerView) {
        (list.adapter as? FirestoreRecyclerAdapter<*, *>)?.let {
            // The observer is removed first so that a later start event of lifecycleOwner cannot
            // make the old adapter listen again.
            lifecycleOwner.lifecycle.removeObserver(it)
            it.stopListening()
        }
    }

    /**
     * Inflates the layout for the row kind without attaching it to the parent. Any unknown view
     * type gets the app-grid layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoDisposeViewHolder {
        val viewHolder: AutoDisposeViewHolder
        when (viewType) {
            VIEW_TYPE_APPS -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_apps_category,
                        parent,
                        false
                    )
                viewHolder = AppsCategoryHolder(
                    view
                )
            }

            VIEW_TYPE_SLIDER -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_slider_category, parent, false)
                viewHolder = SliderCategoryHolder(
                    view
                )
            }
            VIEW_TYPE_APP_ACTION -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_app_actions_category, parent, false)
                viewHolder = AppActionsCategoryHolder(
                    view
                )
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_apps_category, parent, false)
                viewHolder = AppsCategoryHolder(
                    view
                )
            }
        }
        return viewHolder
    }

    /**
     * Holder for an app-grid row: the title, its background container and the inner grid list.
     */
    class AppsCategoryHolder(
        itemView: View
    ) : AutoDisposeViewHolder(itemView) {
        var appsCategoryHolder: View = itemView.findViewById(R.id.appsCategoryHolder)
        var categoryName: TextView = itemView.findViewById(R.id.categoryTitle)
        var apps: RecyclerView = itemView.findViewById(R.id.apps)
        /**
         * Setting GONE alone is paired with zeroing the layout params so the collapsed row takes
         * no space. Showing the row restores wrap-content height and full width.
         */
        fun setVisibility(isVisible: Boolean) {
            val params =
                itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE

            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }
            // Assigning the params back makes the view request a new layout, so the size change
            // takes effect.
            itemView.layoutParams = params

        }


    }

    class SliderCategoryHolder(
        itemView: View
    ) : AutoDisposeViewHolder(itemView) {
        var slider: RecyclerView = itemView.findViewById(R.id.slider)
        /**
         * Same show and collapse rules as AppsCategoryHolder.setVisibility, applied to the slider
         * row.
         */
        fun setVisibility(isVisible: Boolean) {
            val params =
                itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE

            } else {
                itemView.visibility = View.GONE
                params.height = 0
                params.width = 0
            }

            itemView.layoutParams = params

        }
    }



    /**
     * Holder for the action grid. It has no visibility toggle, so this row is never collapsed.
     */
    class AppActionsCategoryHolder(
        itemView: View
    ) : AutoDisposeViewHolder(itemView) {
        var appActions: RecyclerView = itemView.findViewById(R.id.appActions)

    }
}
