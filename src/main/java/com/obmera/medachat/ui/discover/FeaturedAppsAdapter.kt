/*
 * Fills a Firestore-backed recycler list with app entries, each showing a name, an icon, an
 * optional test badge and download progress. Whenever the query results change, the adapter
 * reports the snapshot count to the category size listener. Each row receives its manifest, the
 * category and the shared event listener. A click asks the listener whether to proceed, then asks
 * it for a download tracker and subscribes to the status updates that drive the progress views. A
 * long press opens a menu whose choices go back to the listener.
 */
package com.obmera.medachat.ui.discover

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.ext.showPopMenu
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.R
import com.obmera.medachat.model.MegaCategory
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.utils.Screen
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.uber.autodispose.ScopeProvider
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.dispose
import zlc.season.rxdownload4.manager.subscribe

class FeaturedAppsAdapter(
        private val scopeProvider: ScopeProvider,
        private val firebaseRecyclerOptions: FirestoreRecyclerOptions<MegaManifest>,
        private val megaCategory: MegaCategory,
        private val categorySizeListener: CategorySizeListener) :
    FirestoreRecyclerAdapter<MegaManifest, FeaturedAppsAdapter.FeaturedAppsHolder>(firebaseRecyclerOptions),
    KodeinAware {

    /**
     * Must be assigned before the first row binds, because onBindViewHolder reads it and an unset
     * lateinit throws.
     */
    lateinit var appEventListener: AppEventListener
    /**
     * Resolved lazily, on first access rather than at construction.
     */
    override val kodein: Kodein = Kodein.lazy { closestKodein() }

    override fun onDataChanged() {
        super.onDataChanged()
        // Called after each snapshot change, so the listener also receives 0 when the query
        // returns no documents.
        categorySizeListener.onSizeChanged(snapshots.size)
    }

    override fun onBindViewHolder(holder: FeaturedAppsHolder, position: Int, megaManifest: MegaManifest) {
        holder.bind(position, megaManifest, appEventListener, megaCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedAppsHolder {
        return FeaturedAppsHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_mega_app, parent, false))
    }

    class FeaturedAppsHolder(itemView: View) : AutoDisposeViewHolder(itemView) {

        var appName: TextView = itemView.findViewById(R.id.appName)
        var appIcon: ImageView = itemView.findViewById(R.id.appIcon)
        var downloadPercent: TextView = itemView.findViewById(R.id.downloadPercent)
        var appDownloadProgress: ProgressBar = itemView.findViewById(R.id.appDownloadProgress)
        var testBadge: TextView = itemView.findViewById(R.id.testBadge)

        /**
         * Subscription handle returned by subscribe. It is needed to dispose that subscription,
         * and it stays unset until the first tracked click.
         */
        lateinit var tag: Any
        /**
         * Tracker from the most recent click. The isInitialized check in the click handler guards
         * its first use.
         */
        lateinit var task: TaskManager


        fun bind(position: Int, megaManifest: MegaManifest, appEventListener: AppEventListener, megaCategory: MegaCategory) {
            appName.text = megaManifest.appName
            // Both branches set visibility and text because holders are recycled, so a non-test
            // row could otherwise show a badge left from an earlier item.
            if (megaManifest.isTest) {
                testBadge.visibility = View.VISIBLE
                testBadge.setText(R.string.discoverMiniAppTestBadge)
            } else {
                testBadge.visibility = View.GONE
                testBadge.text = ""
            }
            GlideApp.with(itemView.context).load(megaManifest.iconUrl).into(appIcon)
            // Each bind replaces the listener, so a click always uses the current manifest and
            // category.
            itemView.setOnClickListener {
                // Tracking starts only when the listener returns true. The category is passed by
                // its id.
                if (appEventListener.onItemClicked(megaManifest, megaCategory.id)) {
                    appEventListener.trackStatus(megaManifest) { taskManager ->
                        if (::task.isInitialized && task === taskManager) task.dispose(tag)
                        task = taskManager
                        // A click on the same app releases its previous subscription; each click
                        // then stores the latest tracker and subscription handle.
                        tag = task.subscribe {
                            when (it) {
                                is Started -> {
                                    // Only the bar appears at start. The percent label stays
                                    // hidden until the first Downloading event.
                                    appDownloadProgress.visibility = View.VISIBLE
                                }
                                is Downloading -> {
                                    downloadPercent.visibility = View.VISIBLE
                                    // The progress value is shown through toString as is, with
                                    // nothing added.
                                    downloadPercent.text = it.progress.percent().toString()
                                }
                                is Failed -> {
                                    // Failure hides only the bar, so the percent label keeps its
                                    // last value.
                                    appDownloadProgress.visibility = View.GONE
                                    appEventListener.onDownloadFailed(megaManifest)
                                }
                                is Completed -> {
                                    downloadPercent.visibility = View.GONE
                                    appDownloadProgress.visibility = View.GONE
                                    appEventListener.onDownloaded(megaManifest)
                                    // Releases the subscription once the download completes, so no
                                    // further status events reach this row.
                                    taskManager.dispose(tag)
                                }
                                is Normal -> {
                                    // INVISIBLE keeps the bar's layout space, unlike the GONE used
                                    // for failure and completion.
                                    appDownloadProgress.visibility = View.INVISIBLE
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }


            }
            itemView.setOnLongClickListener {
                // The chosen menu item is routed by id. Any other id is ignored.
                itemView.showPopMenu(R.menu.mega_long_press_menu) { it: MenuItem ->
                    when (it.itemId) {
                        R.id.detail -> appEventListener.onDetailClicked(megaManifest)
                        R.id.uninstall -> appEventListener.onUninstallClicked(megaManifest)
                    }
                    return@showPopMenu
                }
                // Returning true consumes the long press, so the click handler does not also run.
                return@setOnLongClickListener true
            }
            // Width and height both come from the category. For example, an iconSize of 48 yields
            // Screen.dp(48) for each side.
            val lp = ConstraintLayout.LayoutParams(
                Screen.dp(megaCategory.iconSize), Screen.dp(megaCategory.iconSize))
            appIcon.layoutParams = lp
            appIcon.requestLayout()
        }
    }

    /**
     * The defaults let callers omit the category (empty string) and the labels (empty map).
     */
    interface AppEventListener {
        fun onItemClicked(megaManifest: MegaManifest, category: String = ""): Boolean
        fun onDownloaded(megaManifest: MegaManifest, labels: Map<String, String> = mapOf())
        fun onDownloadFailed(megaManifest: MegaManifest)
        fun openInstalledApp(megaManifest: MegaManifest, labels: Map<String, String> = mapOf())
        fun onDetailClicked(megaManifest: MegaManifest)
        fun onUninstallClicked(megaManifest: MegaManifest)
        /**
         * Delivers the tracker through a callback instead of a return value. The holder subscribes
         * inside that callback.
         */
        fun trackStatus(megaManifest: MegaManifest, taskManagerCallback: (TaskManager) -> Unit)
    }
}
