/*
 * Drives the app's start paths under Robolectric against a MedaServer on a free local port. The
 * server and the meda.server property are set up once before all tests and restored after them.
 * Activities are built through start(), which idles the main looper so that posted work has run
 * before a test reads the navigation destination or the update dialog. updateInfo replaces the
 * store's UpdateInfo record, which the update tests read when MainActivity starts. Tests that
 * touch state shared across the process (UserInfo, shared preferences) put it back before they
 * end.
 */
package com.obmera.medachat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.StandInStore
import com.obmera.medapay.MedaPayActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.AnyToken
import org.kodein.di.UnitToken
import org.kodein.di.generic.instance
import com.obmera.medachat.appstate.OnLoadListener
import com.obmera.medachat.modules.Modules
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.xmpp.messaging.MessagingManager
import com.obmera.medachat.xmpp.connection.ConnectionManager
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.MedaServer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        /**
         * Read when the class loads, before server() overwrites it, so stop() can restore the
         * earlier value or clear a property that was never set.
         */
        private val before = System.getProperty("meda.server")

        @JvmStatic @BeforeClass
        fun server() {
            // Port 0 makes the OS pick a free port; use closes the probe socket so MedaServer can
            // bind that port.
            val port = java.net.ServerSocket(0).use { it.localPort }
            // Set before any activity is built, so the app reads this server's URL rather than the
            // default.
            System.setProperty("meda.server", "http://127.0.0.1:$port")
            MedaServer.start(port)
        }

        @JvmStatic @AfterClass
        fun stop() {
            MedaServer.stop()
            if (before == null) System.clearProperty("meda.server") else System.setProperty("meda.server", before)
        }
    }

    private val app = RuntimeEnvironment.getApplication() as MedaApplication

    /**
     * The default intent is a plain launch of MainActivity; tests that need a broker's intent or
     * notification extras pass their own.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    /**
     * Each call replaces the store's contents with one UpdateInfo record whose version code is
     * latest, whose name is "v" plus latest, and whose last forced code is forced.
     */
    private fun updateInfo(latest: Int, forced: Int) = StandInStore.load(
        """{"database":{"UpdateInfo":{"latest_version_code":$latest,"latest_version_name":"v$latest",
           "last_forced_version_code":$forced,"apk_url":"http://127.0.0.1/files/meda.apk"}}}"""
    )

    @Test
    @Suppress("UNCHECKED_CAST")
    fun startCompletesBindingsResolveAndFirstRunShowsLanguageSelector() {
        // Modules (asked for by nothing) needs the auth and pay repositories that only the screens' modules bind.
        for (key in app.kodein.container.tree.bindings.keys)
            // Only bindings that take no argument and no context are built; Modules is left out,
            // and every other provider is invoked, so any binding that cannot be built fails with
            // its key's description.
            if (key.argType == UnitToken && key.contextType == AnyToken && key.type.simpleDispString() != Modules::class.simpleName)
                assertNotNull(key.description, app.kodein.container.provider(key as Kodein.Key<Any, Unit, Any>, Unit)())
        val connectionManager: ConnectionManager by app.kodein.instance()
        val messagingManager: MessagingManager by app.kodein.instance()
        // The order matters: the connection manager comes before the messaging manager among the
        // OnLoadListener managers.
        assertEquals(listOf(connectionManager, messagingManager), app.getManagers(OnLoadListener::class.java)!!.toList())

        // The broker forwards to MainActivity and finishes; its started intent is then fed to
        // start() so MainActivity opens as it would from the broker.
        val broker = Robolectric.buildActivity(MainBrokerActivity::class.java).setup().get()
        val next = shadowOf(broker).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(broker.isFinishing)
        val main = start(next)
        // With no bearer token set, the first screen is the language selector.
        assertEquals(R.id.languageSelectorFragment, main.findNavController(R.id.appNavHostFragment).currentDestination!!.id)
    }

    @Test
    fun signedInStartOpensTheMainScreen() {
        // UserInfo is a process-wide singleton: set and clear the token through it
        val userInfo: UserInfo by app.kodein.instance()
        // A bearer token marks the user as signed in; the names are set as well, and all three are
        // cleared in finally so later tests start signed out.
        userInfo.bearerToken = "token"
        userInfo.firstName = "Abebe"
        userInfo.familyName = "Kebede"
        try {
            assertEquals(R.id.mainFragment, start().findNavController(R.id.appNavHostFragment).currentDestination!!.id)
        } finally {
            userInfo.bearerToken = null
            userInfo.firstName = null
            userInfo.familyName = null
        }
    }

    @Test
    fun brokerOpensMedaPayWhileItIsActive() {
        val prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the broker sees the flag when it is created.
        prefs.edit().putBoolean("isMedaPayActive", true).commit()
        val broker = Robolectric.buildActivity(MainBrokerActivity::class.java).setup().get()
        val next = shadowOf(broker).nextStartedActivity
        assertEquals(MedaPayActivity::class.java.name, next.component!!.className)
        // The broker brings an existing MedaPay screen forward rather than stacking a new one.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        assertTrue(broker.isFinishing)
        // the gate has no payment left to show: it finishes, and its end (an unpaid gate) clears the flag
        val gate = Robolectric.buildActivity(MedaPayActivity::class.java, next).setup()
        assertTrue(gate.get().isFinishing)
        // The flag is read only after destroy; because the default passed to getBoolean is true, a
        // removed key would fail as well, so the flag must be stored as false.
        gate.pause().stop().destroy()
        assertFalse(prefs.getBoolean("isMedaPayActive", true))
    }

    @Test
    fun updatePromptShowsForANewerVersionUntilItIsIgnored() {
        // With no forced version only latest matters: the test relies on 258 not counting as newer
        // than the installed app and 261 counting as newer.
        updateInfo(258, 0)
        assertNull(start().dialog)

        updateInfo(261, 0)
        val main = start()
        assertTrue(main.dialog!!.isShowing)
        // The negative button ignores the update: the app stays open, and a fresh MainActivity
        // shows no dialog for the same version, so the choice outlives the activity.
        main.dialog!!.getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(main.isFinishing)
        assertNull(start().dialog)
    }

    @Test
    fun cancellingAForcedUpdateClosesTheApp() {
        // A last forced version code of 259 makes this update forced, so cancelling it closes the
        // app.
        updateInfo(262, 259)
        val main = start()
        val exit = SecurityException("exit")
        val old = System.getSecurityManager()
        // checkPermission is emptied so installing this manager and the work after it are not
        // blocked; checkExit throws, so an exit call from the dialog comes back here as that
        // exception instead of ending the JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw exit
        })
        try {
            main.dialog!!.getActionButton(WhichButton.NEGATIVE).performClick()
        } catch (e: SecurityException) {
            assertEquals(exit, e)
        } finally {
            // Restored in finally, whether or not the click threw.
            System.setSecurityManager(old)
        }
        assertTrue(main.isFinishing)
    }

    @Test
    fun launchCancelsTheNotificationItCameFrom() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Three notifications are posted: 7 is named by a plain extra, 8 by the navigation
        // deep-link extras bundle, and 9 by neither, so only the named ones may be cancelled.
        for (id in listOf(7, 8, 9))
            nm.notify(id, NotificationCompat.Builder(app, "default").setSmallIcon(R.mipmap.ic_launcher).build())
        start(Intent(app, MainActivity::class.java).putExtra("notificationId", 7))
        start(Intent(app, MainActivity::class.java)
            .putExtra("android-support-nav:controller:deepLinkExtras", bundleOf("notificationId" to 8)))
        assertNull(shadowOf(nm).getNotification(7))
        assertNull(shadowOf(nm).getNotification(8))
        assertNotNull(shadowOf(nm).getNotification(9))
    }
}
