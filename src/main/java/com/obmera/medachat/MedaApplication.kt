/*
 * Application entry point that wires dependency injection, third-party SDKs and the app's
 * long-lived managers when the process starts. onCreate runs a fixed sequence: native loader and
 * image pipeline, Firebase, locale and logging, XMPP and crypto setup, payment SDK configuration
 * from injected keys, then registration and initialization of the managers. The managers and other
 * services come from the lazily built Kodein container, so each one is resolved on first access.
 * Registered managers feed getManagers, which caches a filtered view for each requested class. A
 * reference counter (hold, release, hasReference) is shared by callers that need to mark the
 * application as in use.
 */
package com.obmera.medachat

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler

import androidx.annotation.RequiresApi
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration

import com.obmera.medabase.logger.initLogger
import com.obmera.medabase.util.BaseManager
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.crypto.PGP
import com.obmera.medachat.dimodules.db.dbModule
import com.obmera.medachat.dimodules.download.downloadModule
import com.obmera.medachat.dimodules.eventbus.eventBusModule
import com.obmera.medachat.dimodules.file.fileModule
import com.obmera.medachat.dimodules.http.httpModule
import com.obmera.medachat.dimodules.module.modulesDIModule
import com.obmera.medachat.dimodules.repository.globalRepositoryModule
import com.obmera.medachat.dimodules.security.securityModule
import com.obmera.medachat.dimodules.service.serviceModule
import com.obmera.medachat.dimodules.xmpp.xmppModule
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.model.messaging.Contact
import com.obmera.medachat.notification.NotificationPublisher
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.security.Keys
import com.obmera.medachat.storage.Cacher
import com.obmera.medachat.ui.setting.SettingUtil
import com.obmera.medachat.utils.CustomSimpleXmppStringprep
import com.obmera.medachat.utils.Log
import com.obmera.medachat.utils.Preferences
import com.obmera.medachat.utils.SystemUtils
import com.obmera.medachat.worker.MedaClientTriggeredNotificationsProvider
import com.obmera.medachat.xmpp.connection.ConnectionManager
import com.obmera.medachat.xmpp.connection.SecureConnectionManager
import com.obmera.medachat.xmpp.messaging.MessagingManager
import com.obmera.medachat.xmpp.messaging.service.DownloadService
import com.obmera.medachat.xmpp.messaging.service.NetworkStateReceiver
import com.obmera.medachat.xmpp.messaging.service.SystemBootStartup
import com.obmera.medachat.xmpp.messaging.service.UploadService
import com.obmera.medapay.MedaPay
import com.obmera.medapay.dimodules.http.medaPayHttpModule
import com.obmera.medapay.dimodules.service.medaPayServiceModule
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.plugins.RxJavaPlugins

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidCoreModule
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.instance

import timber.log.Timber

class MedaApplication : MultiDexApplication(), KodeinAware, Configuration.Provider {
    private var mMessagesController: Messenger? = null
    /**
     * Number of outstanding hold() calls; release() never lets it drop below zero, so hold, hold,
     * release, release, release ends at 0.
     */
    private var mRefCounter = 0
    private fun addManager(manager: Any) {
        registeredManagers.add(manager)
    }

    /**
     * Each property read below triggers its Kodein resolution, so this is where the three managers
     * are first created; it must run before getManagers is called, or lookups find nothing and
     * cache an empty result.
     */
    private fun addManagers() {
        addManager(connectionManager)
        addManager(messagingManager)
        addManager(serviceManager)
    }

    /**
     * Enabling restores the manifest-declared state rather than forcing the component on;
     * DONT_KILL_APP keeps the running process alive while the setting changes.
     */
    private fun enableService(context: Context, pm: PackageManager, klass: Class<*>, enabled: Boolean) {
        pm.setComponentEnabledSetting(ComponentName(context, klass), if (enabled) PackageManager.COMPONENT_ENABLED_STATE_DEFAULT else PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
    }

    val messagesController: Messenger?
        get() = mMessagesController

    private fun initMessagesController() {
        mMessagesController = Messenger(this)
    }

    private fun initializeManagers() {
        messagingManager.initialize()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerNetworkStateReceiver() {
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(NetworkStateReceiver(), intentFilter)
    }

    fun setServicesEnabled(context: Context, enabled: Boolean) {
        val pm = context.packageManager
        setBackendEnabled(context, enabled)
    }

    /**
     * UploadService, SystemBootStartup and NetworkStateReceiver follow the flag both ways, while
     * DownloadService is switched only when enabled is true and otherwise left as it is.
     */
    private fun setBackendEnabled(context: Context, enabled: Boolean) {
        val pm = context.packageManager
        if (enabled) {
            enableService(context, pm, DownloadService::class.java, true)
        }
        enableService(context, pm, UploadService::class.java, enabled)
        enableService(context, pm, SystemBootStartup::class.java, enabled)
        enableService(context, pm, NetworkStateReceiver::class.java, enabled)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Loads the secondary dex files before any class in them is touched, which is needed on
        // runtimes without native multidex support.
        MultiDex.install(this)
    }

    fun hasReference(): Boolean {
        return mRefCounter > 0
    }

    fun hold() {
        mRefCounter++
    }

    /** WorkManager starts on its first use (client-triggered notifications) with the default configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, false)
        Fresco.initialize(this)
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Set before any code that reads the companion INSTANCE, starting with LocaleHelper on the
        // next line.
        INSTANCE = this
        LocaleHelper.init(INSTANCE)
        LocaleHelper.onAttach()

        // Delegated local: the Keys instance is resolved from Kodein on its first read, which is
        // the endpoint choice below.
        val keys: Keys by instance()

        initLogger(this, false)
        Preferences.init(this)
        Log.init(this)
        val v = {
            CustomSimpleXmppStringprep.setup()
            SecureConnectionManager.init()
            try {
                // A PRNGFixException only logs a warning, and startup continues without the fix.
                PGP.registerProvider()
            } catch (e: PGP.PRNGFixException) {
                Log.w(TAG, "Unable to install PRNG fix - ignoring", e)
            }
            initMessagesController()
        }
        v()
        Contact.init(this, Handler())
        // The receiver is registered at runtime only when SystemUtils reports that connectivity
        // broadcasts are not already being received.
        if (!SystemUtils.isReceivingNetworkStateChanges()) {
            registerNetworkStateReceiver()
        }
        // Builds whose application ID ends in "dev" use the test payment endpoint; every other ID
        // uses the production one.
        val medaPayEndpoint =  if (BuildConfig.APPLICATION_ID.endsWith("dev"))
            keys.medaPayTestEndpoint
        else
            keys.medaPayEndpoint
        Cacher.init(this)
        MedaPay.init(
            true, 25_000.0,
            medaPayEndpoint,
            keys.medaPayHeaderKeys,
            keys.medaPayHeaderValues,
            keys.medaPayGatewayUsername,
            keys.medaPayGatewayPassword
        )
        MedaPay.options().clientTriggeredNotificationProvider =
            MedaClientTriggeredNotificationsProvider()
        SettingUtil.init(INSTANCE, serviceManager)
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        // Errors RxJava cannot deliver to a subscriber are logged through Timber instead of
        // reaching the default handler, which rethrows them.
        RxJavaPlugins.setErrorHandler { Timber.e(it) }
        addManagers()
        // Must follow addManagers, so MessagingManager is initialized only once all three managers
        // are registered.
        initializeManagers()
        val userInfo: UserInfo by instance()
        val medaPayServiceManager: com.obmera.medapay.http.service.ServiceManager by instance()
        // Hands over the injected UserInfo and payment ServiceManager, both resolved from Kodein
        // on their first read just above.
        NotificationPublisher.registerFcmTokenListener(
            userInfo,
            medaPayServiceManager
        )
        FirebaseMessaging.getInstance().subscribeToTopic("default")
    }

    /**
     * The container is built on first retrieval, merging Android core and AndroidX bindings with
     * the app's and the payment SDK's modules; every `by instance()` in this class resolves
     * against it.
     */
    override val kodein = Kodein.lazy {
        import(androidCoreModule(this@MedaApplication))
        import(androidXModule(this@MedaApplication))
        import(httpModule)
        import(fileModule)
        import(downloadModule)
        import(serviceModule)
        import(globalRepositoryModule)
        import(securityModule)
        import(xmppModule)
        import(dbModule)
        import(medaPayHttpModule)
        import(medaPayServiceModule)
        import(modulesDIModule)
        import(eventBusModule)
    }

    fun release() {
        if (mRefCounter > 0) mRefCounter--
    }

    /**
     * Results are cached per class on the first call. With the three managers registered,
     * getManagers(X) scans them once, keeps those that are instances of X in an unmodifiable
     * collection, and returns that same collection on later calls even if managers are added
     * afterwards. The unchecked casts rely on the cls.isInstance filter.
     */
    fun <T : BaseManager> getManagers(cls: Class<T>): Collection<T>? {
        var result: Collection<T>? = managerInterfaces[cls] as Collection<T>?
        if (result == null) {
            val managers: MutableList<T> = ArrayList()
            for (manager in registeredManagers) {
                if (cls.isInstance(manager)) managers.add(manager as T)
            }
            result = Collections.unmodifiableCollection(managers)
            managerInterfaces[cls] = result
        }
        return result
    }

    val referenceCounter: Int
        get() = mRefCounter

    fun getUserInfo(): UserInfo {
        val userInfo: UserInfo by instance()
        return userInfo
    }

    /**
     * Cache keyed by the requested manager type, filled lazily by getManagers.
     */
    private val managerInterfaces = HashMap<Class<out BaseManager>, Collection<out BaseManager>>()
    /**
     * Insertion order follows addManagers: connection, then messaging, then service manager.
     */
    private val registeredManagers = ArrayList<Any>()

    private val connectionManager: ConnectionManager by instance()
    private val messagingManager: MessagingManager by instance()
    private val serviceManager: ServiceManager by instance()

    companion object {
        // Assigned in onCreate; reading it before then throws
        // UninitializedPropertyAccessException.
        lateinit var INSTANCE: MedaApplication
        @JvmField
        val TAG: String = MedaApplication::class.java.simpleName
    }
}
