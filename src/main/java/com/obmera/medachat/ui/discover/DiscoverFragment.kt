/*
 * Shows a scrolling catalogue of downloadable mini apps and runs each app's download, install and
 * launch. A click on a list item is checked for compatibility and logged. It then either opens the
 * installed bundle or starts a download through a TaskManager that Kodein resolves from the
 * manifest's bundleUrl and packageId. A finished download goes to installApp on the view model and
 * then to MiniApp.open, after the user info is pushed through setUser. The fragment also owns the
 * toolbar menu, whose notification badge follows a LiveData count. A packageId argument opens a
 * bottom sheet that fetches, downloads and launches that one app.
 */
package com.obmera.medachat.ui.discover

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.Screen
import com.obmera.medachat.utils.MiniApp
import com.obmera.medachat.utils.logEvent
import com.obmera.medachat.utils.toStringHashMap
import com.obmera.medachat.utils.view.AppsCategoryItemDividerDecoration
import com.obmera.medachat.utils.view.ViewUtils
import com.obmera.medachat.view.badge.Badge
import com.obmera.medachat.view.badge.QBadgeView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.calravan.core.MegaPlayerActivity
import com.uber.autodispose.autoDispose
import org.json.JSONObject
import org.kodein.di.Kodein
import org.kodein.di.generic.M
import org.kodein.di.generic.instance
import timber.log.Timber
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.dispose
import zlc.season.rxdownload4.manager.subscribe

class DiscoverFragment : BaseFragment(), FeaturedAppsAdapter.AppEventListener {
    /**
     * Built lazily on the first injected lookup, so parentKodein must be reachable by the time the
     * view model or any TaskManager is first requested; the discover and auth modules are layered
     * over the parent bindings.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(discoverKodeinModule)
        import(authKodeinModule)
    }

    /**
     * Resolved from the fragment's own Kodein container on first access, so every call below
     * shares one view model instance.
     */
    private val mViewModel: DiscoverViewModel by instance()

    override val layoutId: Int = R.layout.fragment_discover

    /**
     * Wires the category list and must run only after the view exists, since every lookup goes
     * through view!!. The options come from the view model and are bound to the view lifecycle, so
     * they stop with the view.
     */
    private fun binds() {
        val options = mViewModel.setupFirebaseCategories(viewLifecycleOwner)
        val megaAppsAdapter = AppsCategoryAdapter(scopeProviderOnDestroy, options, viewLifecycleOwner, this, context!!, this, mViewModel.getUserInfo())
        LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.megaAppsList).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.megaAppsList).adapter = megaAppsAdapter
        view!!.findViewById<RecyclerView>(R.id.megaAppsList).addItemDecoration(AppsCategoryItemDividerDecoration(context!!))
        // Gives the toolbar a 4dp shadow once the first visible row is past position 0, and
        // removes it when the list returns to the top; elevation is only set on Lollipop and
        // later, hence the version checks.
        view!!.findViewById<RecyclerView>(R.id.megaAppsList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if ((view!!.findViewById<RecyclerView>(R.id.megaAppsList).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view?.findViewById<Toolbar>(com.calravan.R.id.toolbar)?.elevation = Screen.dpF(4)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view?.findViewById<Toolbar>(com.calravan.R.id.toolbar)?.elevation = 0f
                }
            }
        })
    }

    /**
     * Badge currently drawn on the notification menu view, kept so it can be hidden before a new
     * one is bound.
     */
    var notificationsBadge: Badge? = null
    /**
     * Menu item view found after the options menu is inflated; stays null until the posted lookup
     * in onCreateOptionsMenu runs.
     */
    var notificationMenu: View? = null
    /**
     * Creates a fresh badge on every call and binds it to notificationMenu, so the caller must
     * have checked that notificationMenu is non-null.
     */
    private fun addBadgeAt(number: Int): Badge {
        return QBadgeView(context)
            .setBadgeNumber(number)
            .setBadgeGravity(Gravity.END or Gravity.TOP)
            .setExactMode(false)
            .setBadgeBackgroundColor(
                resources.getColor(R.color.colorAccent)
            )
            .bindTarget(notificationMenu!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag neither onCreateOptionsMenu nor onOptionsItemSelected is called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first drops items left by another fragment or by an earlier inflation, so
        // chat_menu items do not appear twice.
        menu.clear()
        inflater.inflate(R.menu.chat_menu, menu)

        // The menu item's view is not in the activity hierarchy until inflation finishes, so the
        // lookup and the badge setup are posted to run on a later main-loop pass.
        Handler().post {
            notificationMenu = activity!!.findViewById(R.id.menuNotification)
            updateMenu()
        }

    }

    /**
     * Observes the notification count with the fragment as lifecycle owner. For a positive count
     * the old badge is hidden and a new one is bound showing that number. For zero or below, any
     * existing badge is hidden but the reference is kept.
     */
    private fun updateMenu() {
        mViewModel.getNotificationCount().observe(this, Observer {
            if (notificationMenu != null) {
                if (notificationMenu != null) {
                    if (it > 0) {
                        if (notificationsBadge == null) {
                            notificationsBadge = addBadgeAt(it)
                        } else {
                            notificationsBadge!!.hide(false)
                            notificationsBadge = addBadgeAt(it)
                        }
                    } else {
                        if (notificationsBadge != null) {
                            notificationsBadge!!.hide(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens the dialog with the default download icon. Glide swaps in the mini app's icon once it
     * loads, and on failure the default stays. Each list row is a string resource with {detail}
     * replaced by one manifest field.
     */
    override fun onDetailClicked(megaManifest: MegaManifest) {
        MaterialDialog(context!!).show {
            // Loads a drawable via Glide and sets it as the title icon
            GlideApp.with(this.getContext())
                .asDrawable()
                .load(megaManifest.iconUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        icon(null, resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }
                })
            icon(R.drawable.ic_file_download_black_24dp)
            title(text = megaManifest.appName)
            listItems(items = mutableListOf(getString(R.string.discoverMiniAppDetailAppName).replace("{detail}", megaManifest.appName),
                getString(R.string.discoverMiniAppDetailDescription).replace("{detail}", megaManifest.description),
                getString(R.string.discoverMiniAppDetailVersionName).replace("{detail}", megaManifest.version),
                getString(R.string.discoverMiniAppDetailVersionCode).replace("{detail}", megaManifest.versionCode.toString())))
            positiveButton(R.string.dialogOk)
        }
    }

    /**
     * Reports the failed download under the same identity fields as the begin and complete events,
     * so the three can be matched.
     */
    override fun onDownloadFailed(megaManifest: MegaManifest) {
        bundleOf(
            Pair("package_id", megaManifest.packageId),
            Pair("mini_app_name", megaManifest.appName),
            Pair("version", megaManifest.version),
            Pair("version_code", megaManifest.versionCode)
        ).logEvent("mini_app_download_fail")
    }

    /**
     * Resolves the TaskManager with the same bundleUrl and packageId arguments that started the
     * download, so it refers to the same task. Every emission of the install LiveData opens the
     * app, passing the map on as launch extras.
     */
    override fun onDownloaded(megaManifest: MegaManifest, map: Map<String, String>) {
        bundleOf(
            Pair("package_id", megaManifest.packageId),
            Pair("mini_app_name", megaManifest.appName),
            Pair("version", megaManifest.version),
            Pair("version_code", megaManifest.versionCode)
        ).logEvent("mini_app_download_complete")

        val taskManager: TaskManager by instance(arg = M(megaManifest.bundleUrl, megaManifest.packageId))
        mViewModel.installApp(taskManager).observe(viewLifecycleOwner, Observer {
            Timber.d("${megaManifest.appName} from onDownloaded")
            openInstalledApp(megaManifest, map)
        })
    }

    /**
     * Returns true only when this call starts a download. It returns false when the app is
     * incompatible or already present. For example, a manifest with megaSdk 69 shows the
     * incompatible sheet and returns false without logging the click.
     */
    override fun onItemClicked(megaManifest: MegaManifest, category: String): Boolean {
        if (megaManifest.megaSdk > 68) {
            showMiniAppIncompatible(megaManifest)
            return false
        }

        bundleOf(
            Pair("package_id", megaManifest.packageId),
            Pair("mini_app_name", megaManifest.appName),
            Pair("version", megaManifest.version),
            Pair("version_code", megaManifest.versionCode),
            Pair("category", category)
        ).logEvent("mini_app_click")

        val taskManager: TaskManager by instance(arg = M(megaManifest.bundleUrl, megaManifest.packageId))
        val appDir: String by instance(tag = "filePrivateDirTag", arg = megaManifest.packageId)

        // The view model decides from the private app directory and the manifest's version code
        // whether an installed copy can be opened instead of downloading.
        if (mViewModel.taskExists(appDir, megaManifest.versionCode)) {
            openInstalledApp(megaManifest)
            return false
        }
        // if task doesn't exist, start downloading
        mViewModel.download(taskManager)
        return true
    }

    /**
     * The contact entry navigates on the mainNavHost controller while the others use
     * appNavHostFragment. The method returns true for every id, so unknown items are reported as
     * handled too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuPayment -> {
                Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(R.id.action_main_nav_to_home)
            }
            R.id.menuFaq -> {
                Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(R.id.action_main_to_faq)
            }
            R.id.menuNotification -> {
                Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(R.id.action_main_to_notification_message)
            }
            R.id.menuQrCode -> {
                Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(R.id.action_main_nav_to_qr_scanner_nav)
            }
            R.id.menuContact -> {
                Navigation.findNavController(activity!!, R.id.mainNavHost).navigate(R.id.contact)
            }
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // Title and analytics screen name are set again on each resume, since another screen may
        // have changed them meanwhile.
        setTitle(R.string.homeFragmentTitle)
        setCurrentScreen(DiscoverFragment::class.java.simpleName)
    }

    /**
     * The observer shows a success or failure toast depending on the boolean result, with
     * {appName} replaced by the manifest's name.
     */
    override fun onUninstallClicked(megaManifest: MegaManifest) {
        val taskManager: TaskManager by instance(arg = M(megaManifest.bundleUrl, megaManifest.packageId))
        mViewModel.uninstallApp(taskManager).observe(this, Observer {
            if (it) {
                Toast.makeText(MedaApplication.INSTANCE, getString(R.string.discoverMiniAppUninstallSuccessMessage).replace("{appName}", megaManifest.appName), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(MedaApplication.INSTANCE, getString(R.string.discoverMiniAppUninstallFailedMessage).replace("{appName}", megaManifest.appName), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Handles an opening packageId argument. When no extra is given the literal "extra" is used,
     * which is not a JSON object, so showMiniapp falls back to an empty map. The packageId is
     * removed so recreating the view does not open the sheet again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()

        if (arguments?.getString("packageId") != null) {
            val packageId = arguments?.getString("packageId")!!
            var extra = "extra"
            arguments?.getString("extra")?.let { extra = it }
            arguments?.remove("packageId")
            showMiniapp(packageId, extra)
        }
    }

    /**
     * Fetches user info once and reuses it for the launch. The launch runs inside the setUser
     * subscription, which is disposed on fragment destroy. Only an error from the player shows a
     * toast; success does nothing.
     */
    override fun openInstalledApp(megaManifest: MegaManifest, map: Map<String, String>) {
        val appDir: String by instance(tag = "filePrivateDirTag", arg = megaManifest.packageId)
        val userInfo = mViewModel.getUserInfo()
        mViewModel.setUser(mViewModel.getUserInfo()).autoDispose(scopeProviderOnDestroy).subscribe {
            MiniApp.open(activity as Activity, megaManifest.packageId, userInfo, "discover", false, map, object : MegaPlayerActivity.IPlayerResult {
                override fun onSuccess() {
                }

                override fun onError(error: Throwable?) {
                    Toast.makeText(MedaApplication.INSTANCE, getString(R.string.discoverMiniAppOpenError), Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Parses extra as a JSON object into a string map. Any parse failure, such as for "" or
     * "extra", leaves the map empty rather than aborting the sheet.
     */
    fun showMiniapp(packageId: String, extra: String = "") {
        mViewModel.getUserInfo().compatId

        var intentExtra: HashMap<String, String> = HashMap()
        try {
            intentExtra = JSONObject(extra).toStringHashMap()
        } catch (e: Exception) {
        }

        // The bottom sheet opens with a loading title and its child views are looked up before the
        // manifest arrives, so the observer below can fill them in.
        val btsDialog = MaterialDialog(context!!, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.fragment_mini_app_open, scrollable = true)
            .title(R.string.discoverMiniAppOpenLoading)
            .cornerRadius(16F)
        val view = btsDialog.getCustomView()

        val appDetailHolder = view.findViewById<LinearLayout>(R.id.appDetailHolder)
        val appProgress = view.findViewById<ProgressBar>(R.id.appProgress)
        val appIcon = view.findViewById<ImageView>(R.id.appIcon)
        val appName = view.findViewById<TextView>(R.id.appName)
        val appVersion = view.findViewById<TextView>(R.id.appVersion)
        val appAction = view.findViewById<AppCompatButton>(R.id.appAction)

        btsDialog.show()

        // The progress bar is hidden on every emission. A null manifest closes the sheet with a
        // toast; otherwise the icon, name, version and action button are shown.
        mViewModel.getManifest(packageId).observe(viewLifecycleOwner, Observer { megaManifest ->
            ViewUtils.hideView(appProgress)
            if (megaManifest == null) {
                btsDialog.dismiss()
                Toast.makeText(MedaApplication.INSTANCE, getString(R.string.discoverMiniAppOpenNoMiniApp), Toast.LENGTH_LONG).show()
            } else {
                btsDialog.title(text = megaManifest.appName)

                ViewUtils.showViews(*arrayOf(appIcon, appDetailHolder, appAction))
                GlideApp.with(appIcon).load(megaManifest.iconUrl).into(appIcon)
                appName.text = megaManifest.appName
                appVersion.text = getString(R.string.discoverMiniAppOpenVersionCode).replace("{version}", megaManifest.version)

                val taskManager: TaskManager by instance(arg = M(megaManifest.bundleUrl, megaManifest.packageId))
                val appDir: String by instance(tag = "filePrivateDirTag", arg = megaManifest.packageId)

                // Holds the current status subscription so a repeated tap disposes the earlier one
                // before subscribing again, keeping one listener per sheet.
                var statusSubscriber: Any? = null

                // Each tap checks again whether the app is installed, so a tap after a finished
                // download opens it instead of downloading again.
                appAction.setOnClickListener {
                    if (mViewModel.taskExists(appDir, megaManifest.versionCode)) {
                        btsDialog.dismiss()
                        openInstalledApp(megaManifest, intentExtra)
                    } else {
                        mViewModel.download(taskManager)
                        statusSubscriber?.let { taskManager.dispose(it) }
                        // Declared lateinit so the Completed branch, inside the very lambda that
                        // creates the subscription, can dispose it.
                        lateinit var t: Any
                        t = taskManager.subscribe { result ->
                            when (result) {
                                is Normal -> {
                                    appAction?.setText(R.string.discoverMiniAppOpenActionOpen)
                                }
                                is Started -> {
                                    appAction?.setText(R.string.discoverMiniAppOpenActionUpdating)
                                }
                                is Downloading -> {
                                    // The percentage is truncated, not rounded: a progress of 42.7
                                    // is shown as 42.
                                    appAction.text = getString(R.string.discoverMiniAppOpenActionUpdatingPercent).replace("{percent}", result.progress.percent().toInt().toString())
                                }
                                is Completed -> {
                                    // completed
                                    btsDialog.dismiss()
                                    // The subscription is disposed before onDownloaded installs
                                    // and launches the app with the parsed extras, so no further
                                    // status updates touch the closed sheet.
                                    taskManager.dispose(t)
                                    onDownloaded(megaManifest, intentExtra)
                                }
                                is Failed -> {
                                    // failed
                                    Toast.makeText(MedaApplication.INSTANCE, getString(R.string.discoverMiniAppOpenActionUpdatingFail), Toast.LENGTH_LONG).show()
                                    // Resetting the label after the failure toast lets the same
                                    // button start another attempt.
                                    appAction?.setText(R.string.discoverMiniAppOpenActionOpen)
                                }
                                else -> {
                                }
                            }
                        }
                        statusSubscriber = t
                    }
                }

            }

        })

    }

    /**
     * Logs the begin event and hands the caller the TaskManager keyed by this manifest's bundleUrl
     * and packageId, leaving progress tracking to the caller.
     */
    override fun trackStatus(megaManifest: MegaManifest, taskManagerCallback: (TaskManager) -> Unit) {
        bundleOf(
            Pair("package_id", megaManifest.packageId),
            Pair("mini_app_name", megaManifest.appName),
            Pair("version", megaManifest.version),
            Pair("version_code", megaManifest.versionCode)
        ).logEvent("mini_app_download_begin")
        val taskManager: TaskManager by instance(arg = M(megaManifest.bundleUrl, megaManifest.packageId))
        taskManagerCallback.invoke(taskManager)
    }

    /**
     * Shown when a manifest's megaSdk is too high for this host. It fills icon, name and version,
     * and the store button sends an ACTION_VIEW intent to the host app's store listing.
     */
    private fun showMiniAppIncompatible(megaManifest: MegaManifest) {
        val btsDialog = MaterialDialog(context!!, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.fragment_mini_app_compatibility, scrollable = true)
            .cornerRadius(16F)
        val view = btsDialog.getCustomView()

        val appIcon = view.findViewById<ImageView>(R.id.appIcon)
        val appName = view.findViewById<TextView>(R.id.appName)
        val appVersion = view.findViewById<TextView>(R.id.appVersion)
        val playStore = view.findViewById<AppCompatImageButton>(R.id.playStore)

        btsDialog.show()

        GlideApp.with(appIcon).load(megaManifest.iconUrl).into(appIcon)
        appName.text = megaManifest.appName
        appVersion.text = getString(R.string.discoverMiniAppCompatibilityVersionCode).replace("{version}", megaManifest.version)
        playStore.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obmera.medachat"))
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Returns a fragment with no arguments, so the packageId branch in onViewCreated does not
         * run for instances made here.
         */
        fun instance(): DiscoverFragment {
            return DiscoverFragment()
        }
    }
}
