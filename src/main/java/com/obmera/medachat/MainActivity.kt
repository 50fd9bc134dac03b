/*
 * Entry screen that hosts the navigation graph, shows update prompts, tracks location on/off
 * changes and handles launch intents for purchase links and notifications. In onCreate it handles
 * a purchase deep link, cancels any notification the intent names, binds the NavController and
 * subscribes to the updater's view state on the UI scheduler, tied to the activity's scope. Each
 * onResume asks the updater to check again and registers the location receiver; onPause dismisses
 * any update dialog and unregisters that receiver. onDestroy disconnects the connection manager.
 */
package com.obmera.medachat

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import androidx.core.location.LocationManagerCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.ui.discoverypage.DiscoveryPageViewModel
import com.obmera.medachat.ui.product.PurchaseBottomSheet
import com.obmera.medachat.ui.updater.UpdateViewState
import com.obmera.medachat.ui.updater.UpdaterViewModel
import com.obmera.medachat.ui.updater.updaterKodeinModule
import com.obmera.medachat.utils.Log
import com.obmera.medachat.utils.openUrl
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.cast.framework.CastContext
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import timber.log.Timber
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    private lateinit var navController: NavController
    /**
     * One-shot result handlers keyed by request code; onActivityResult runs the matching handler
     * and then removes it, so a handler fires at most once.
     */
    var callbacks: MutableMap<Number, (Int, Int, Intent?) -> Unit> = mutableMapOf()

    private val mUpdaterViewModel: UpdaterViewModel by instance()
    private val mDiscoveryPageViewModel: DiscoveryPageViewModel by instance()
    val connectionManager: ConnectionManager by instance()
    var dialog: MaterialDialog? = null
    override val layoutId: Int
        get() = R.layout.activity_main

    /**
     * The graph inherits the parent bindings and adds the updater module, and the injected view
     * models and connection manager above resolve from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(updaterKodeinModule)
    }

    private val gpsSwitchStateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            if (LocationManager.PROVIDERS_CHANGED_ACTION == intent.action) {
                // Pushes the current location-enabled flag to the discovery view model whenever
                // the provider set changes.
                mDiscoveryPageViewModel.updateLocationStatus(isLocationEnabled(this@MainActivity))
            }
        }
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    private fun onStateChange(viewState: UpdateViewState) {
        // Version code of this build
        val thisVersionCode = 258
        val updateInfo = viewState.updateInfo
        // Prompts only when a newer build exists and it is not the version the user ignored; e.g.
        // latest 260 with last ignored 259 shows the dialog, while latest 260 with last ignored
        // 260 stays silent.
        if (updateInfo != null && updateInfo.latestVersionCode > thisVersionCode && updateInfo.lastIgnoredVersion != updateInfo.latestVersionCode) {
            // Builds a new dialog only when none is showing, so repeated state emissions do not
            // stack dialogs.
            if (dialog == null || dialog?.isShowing?.not() == true) {
                dialog = MaterialDialog(this)
                    .title(R.string.updaterTitle)
                    .message(R.string.updaterMessage)
                    .positiveButton(R.string.updaterUpdate) {
                        openUrl(updateInfo.apkUrl!!)
                    }
                    .negativeButton(R.string.dialogCancel) {

                        if (thisVersionCode < updateInfo.lastForcedVersionCode) {
                            finishAffinity()
                            exitProcess(0)
                        } else mUpdaterViewModel.ignoreVersion(updateInfo.latestVersionCode)

                    }
                    .cancelOnTouchOutside(false)
                dialog?.show()
            }

        }
        Timber.d(MainActivity::class.java.simpleName, viewState.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbacks.keys.contains(requestCode)) {
            callbacks[requestCode]!!.invoke(requestCode, resultCode, data)
            // Removal after invoking keeps the map from growing and stops a later result with the
            // same code reaching a stale handler.
            callbacks.remove(requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        Log.d("MEDADEBUG", intent.toString())
        super.onCreate(savedInstanceState)

        // Only on a fresh launch, so a recreated activity does not reopen the purchase sheet.
        if (savedInstanceState == null && intent.data != null) {
            if (intent.data!!.encodedPath!!.contains("/purchase/")) {
                val userInfo = mUpdaterViewModel.getUserInfo()
                // The sale id is the last path segment: "/purchase/abc123" gives "abc123"; a
                // trailing slash would give an empty id.
                val saleId = intent.data!!.encodedPath!!.split("/").last()
                PurchaseBottomSheet(
                    saleId,
                    userInfo.firstName + " " + userInfo.familyName,
                    userInfo.preferredUsername.toString(),
                    this
                ).showNow(
                    supportFragmentManager, "megapayment"
                )

            }
        }
        // The navigation library stores deep-link extras in this bundle, so a notification id may
        // sit here or directly on the intent; both places are checked.
        val data = intent.getBundleExtra("android-support-nav:controller:deepLinkExtras")
        if (data != null) {
            val notificationId = data.getInt("notificationId", -1)

            if (notificationId != -1) {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(notificationId)
            }
        }
        val notificationId = intent.getIntExtra("notificationId", -1)

        if (notificationId != -1) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(notificationId)
        }

        navController = findNavController(R.id.appNavHostFragment)
        val navBuilder = AppBarConfiguration.Builder(
            setOf(
                R.id.decider_nav,
                R.id.main_nav,
                R.id.auth_nav,
                R.id.onboarding_nav
            )
        ).setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        mUpdaterViewModel.observeUpdateViewState()
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable<UpdateViewState>(scopeProvider))
            .subscribe {
                // onStateChange runs on the UI thread, which the dialog requires.
                onStateChange(it)
            }
        // Called for its side effect of initializing the shared cast context; the returned
        // instance is not kept.
        CastContext.getSharedInstance(this)
    }

    override fun onDestroy() {
        Log.i("MEDADEBUG", "onDestroy()")
        super.onDestroy()
        connectionManager.disconnect()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onSupportNavigateUp() = navController.navigateUp()

    override fun onPause() {
        super.onPause()
        // A dialog left showing would outlive the pause; the next onResume re-checks updates and
        // can show it again.
        if (dialog != null && dialog?.isShowing == true)
            dialog?.dismiss()
        // unregisterReceiver throws when the receiver is not registered, and that exception is
        // swallowed here.
        try {
            unregisterReceiver(gpsSwitchStateReceiver)
        } catch (ignore: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground re-queries for updates, feeding the state stream observed
        // in onCreate.
        mUpdaterViewModel.checkUpdate()
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        filter.addAction("android.intent.action.PROVIDER_CHANGED")

        registerReceiver(gpsSwitchStateReceiver, filter)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
