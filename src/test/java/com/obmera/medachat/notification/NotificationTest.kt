/*
 * Tests how the messaging service turns data messages into notifications and where their taps
 * lead. MedaServer runs on Stage.PORT, and a local HTTP server serves a small PNG for image URLs.
 * push delivers one message and returns the single notification it posts; target opens a
 * PendingIntent's saved intent to get the deep-link destination and its extras. Other tests follow
 * the payment gate into WorkManager's delayed notifications, and register the FCM token with a
 * shadowed FirebaseInstanceId.
 */
package com.obmera.medachat.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.service.notification.StatusBarNotification
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medapay.MedaPay
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.ui.WebViewSuite
import com.obmera.medachat.worker.NotificationWorker
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.MedaServer
import com.obmera.medachat.ui.school.Stage
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

/** Play services hands out the token; the host has none, so the test gives the token it expects. */
@Implements(FirebaseInstanceId::class)
class ShadowInstanceId {
    /**
     * Returns a task that is already complete with fixed values; fcmTokenIsSentOnceSignedIn
     * expects this token to reach the server.
     */
    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
        override fun getId() = "iid"
        override fun getToken() = "fcm-token-1"
    })
}

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    companion object {
        private val png = File.createTempFile("icon", ".png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        /**
         * Port 0 lets the OS choose; tests read address.port to build the URL. The handler sends
         * the file's length as the content length and then its bytes.
         */
        private val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/img.png") { x -> x.sendResponseHeaders(200, png.length()); x.responseBody.use { it.write(png.readBytes()) } }
        }

        @JvmStatic @BeforeClass
        fun start() {
            Stage.server // points meda.server at Stage.PORT
            // Started after Stage.server has been read, so the property and the server agree on
            // Stage.PORT.
            MedaServer.start(Stage.PORT)
            images.start()
        }

        @JvmStatic @AfterClass
        fun stop() {
            MedaServer.stop()
            images.stop(0)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)

    /**
     * Polls for up to 15 seconds of wall time; each pass advances the main looper's clock by 100
     * ms and sleeps 20 ms so work on other threads can finish, and check throws
     * IllegalStateException on time-out.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Delivers a data message to the manifest's messaging service and returns what it posts. */
    private fun push(vararg data: Pair<String, String>): StatusBarNotification {
        // Clearing first makes single() see only this message's notification; it throws if zero or
        // more than one is active.
        manager.cancelAll()
        // Building through Robolectric runs the service's onCreate before the message is handed to
        // it.
        Robolectric.buildService(MedaMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())
        waitFor { manager.activeNotifications.isNotEmpty() }
        return manager.activeNotifications.single()
    }

    /** The destination a tap opens in MainActivity, and its arguments. */
    private fun target(pi: PendingIntent): Pair<Int, Bundle> {
        // The last saved intent must target MainActivity; the last entry of its deep-link id array
        // is taken as the destination.
        val intent = shadowOf(pi).savedIntents.last()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return intent.getIntArrayExtra("android-support-nav:controller:deepLinkIds")!!.last() to
            intent.getBundleExtra(MedaNotificationsConstants.KEY_DEEP_LINK_EXTRAS)!!
    }

    /**
     * Keys are sorted and joined with ", " (joinToString's default), giving fixed strings such as
     * "extra=x, packageId=com.app".
     */
    private fun Bundle.text() = keySet().sorted().joinToString { "$it=${get(it)}" }

    @Test
    fun eachContentTypeIsPosted() {
        val text = push("contentType" to "simple_text", "title" to "Hi", "body" to "Long body", "largeIcon" to "file://$png").notification
        assertEquals("Hi", text.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Long body", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(true, text.getLargeIcon() != null)
        val big = push("contentType" to "expandable_image", "title" to "Sale", "body" to "b", "image" to "file://$png").notification
        assertEquals(Notification.BigPictureStyle::class.java.name, big.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(true, big.extras.get(Notification.EXTRA_PICTURE) != null)
        // The image is fetched over HTTP from the local server; image_only posts a custom layout
        // with no title.
        val image = push("contentType" to "image_only", "image" to "http://127.0.0.1:${images.address.port}/img.png").notification
        assertEquals(R.layout.notification_image_only, image.contentView.layoutId)
        assertEquals(null, image.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun tapActionsAndButtonsOpenTheirDestinations() {
        val base = arrayOf("contentType" to "simple_text", "title" to "t", "body" to "b")
        // The fields of the tap action's JSON data become the destination's arguments.
        val mini = push(*base, "tapActionType" to "mini_app", "tapActionData" to """{"packageId":"com.app","extra":"x"}""")
        assertEquals(R.id.main_nav to "extra=x, packageId=com.app", target(mini.notification.contentIntent).let { it.first to it.second.text() })
        val pay = push(*base, "tapActionType" to "pay", "tapActionData" to """{"amount":"50","payType":"p2p","to":"251911000002"}""",
            "actionButtons" to """[{"type":"pay","data":{"amount":"5","to":"2519"},"title":{"en":"Pay now"}},{"type":"unknown"},
                {"type":"MINI_APP","data":{"packageId":"com.app"}},{"type":"link","data":{"linkOpen":"https://a.example"}}]""")
        assertEquals(R.id.pay_user_selector_nav to "amount=50, payType=p2p, to=251911000002", target(pay.notification.contentIntent).let { it.first to it.second.text() })
        val id = pay.id
        // The unknown type is dropped, leaving three actions; the pay button takes its English
        // title, and the other two, which have none, read "Open".
        assertEquals(listOf("Pay now", "Open", "Open"), pay.notification.actions.map { it.title.toString() })
        // Every button's arguments also carry the posted notification's id, which MainActivity
        // uses to cancel the notification on launch.
        assertEquals(listOf(
            R.id.pay_user_selector_nav to "amount=5, notificationId=$id, to=2519",
            R.id.main_nav to "notificationId=$id, packageId=com.app",
            R.id.main_nav to "linkOpen=https://a.example, notificationId=$id"),
            pay.notification.actions.map { target(it.actionIntent).let { t -> t.first to t.second.text() } })
        val link = push(*base, "tapActionType" to "link", "tapActionData" to """{"linkOpen":"https://a.example","openInApp":"true"}""")
        assertEquals(R.id.main_nav to "linkOpen=https://a.example, openInApp=true", target(link.notification.contentIntent).let { it.first to it.second.text() })
    }

    @Test
    fun unknownContentTypeIsSimpleTextAndBadButtonsAreDropped() {
        // The button list is cut-off JSON, and the unknown content type falls back to simple text.
        val n = push("contentType" to "carousel", "title" to "t", "body" to "b", "actionButtons" to "[{\"type\":").notification
        assertEquals(Notification.BigTextStyle::class.java.name, n.extras.getString(Notification.EXTRA_TEMPLATE))
        // The broken button list yields no actions at all, and the notification is still posted.
        assertEquals(null, n.actions)
    }

    /** Opens the gate [home] started, then pays or closes it there as its page does; returns the payment's payload. */
    private fun leaveGate(home: MainActivity, intent: Intent, paid: Boolean): String {
        // The caller is set before setup, as startActivityForResult would have set it, so the gate
        // knows it was started by home.
        val gate = Robolectric.buildActivity(MedaPayActivity::class.java, intent)
            .also { shadowOf(it.get()).setCallingActivity(home.componentName) }.setup()
        // The gate's web view registers its JavaScript interface under "MedaPay"; calling that
        // object here stands for the page's own calls.
        val bridge = shadowOf(gate.get().findViewById<WebViewSuite>(com.obmera.medapay.R.id.paymentGateway).webView)
            .getJavascriptInterface("MedaPay") as MedaPayWebInterface
        if (paid) bridge.transferSuccessful() else bridge.closeWindow()
        gate.destroy() // as the system ends a finished activity
        // The payment's details are read after destroy and passed back to the test.
        return bridge.medaDetails()
    }

    @Test
    fun clientTriggeredNotificationsPostAfterTheirDelay() {
        // this test's Application stands for a new process: it holds no WorkManager, whichever test of the JVM started one
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        Stage.signIn(251911000008L)
        manager.cancelAll()
        // Enqueues the insufficient-balance notification, the first of the two works counted
        // below.
        MedaPay.options().clientTriggeredNotificationProvider.onBalanceInsufficient(app)
        // from home: an amount, the payee picker, a typed number, and the gate it starts
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        // Keying 7 and pressing send moves to the payee picker; the typed number and send then
        // start the gate for a result.
        Stage.tap(home.findViewById(R.id.pad_7))
        home.findViewById<View>(R.id.sendButton).performClick()
        idle()
        home.findViewById<EditText>(R.id.searchField).setText("0911 000 302")
        idle()
        home.findViewById<View>(R.id.send).performClick()
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        // The same intent opens the gate twice, first paid and then closed unpaid; the unpaid
        // run's details become the payload.
        leaveGate(home, intent, paid = true)
        val payload = leaveGate(home, intent, paid = false)
        // WorkManager enqueues in order on its own thread: the paid gate, had it enqueued, would count here
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker::class.java.name).get().size)
        val scheduler = app.getSystemService(JobScheduler::class.java)
        val jobs = scheduler.allPendingJobs.sortedBy { it.minLatencyMillis }
        // Adding 999 before dividing rounds up to whole seconds: 4,200 ms gives 5, so the two jobs
        // wait 5 and 10 seconds.
        assertEquals(listOf(5L, 10L), jobs.map { (it.minLatencyMillis + 999) / 1000 }) // seconds still to wait
        assertEquals(0, manager.activeNotifications.size)
        // Each delay is up in turn: the job service starts each work as the scheduler would (a notification's id is its millisecond).
        jobs.forEachIndexed { i, job ->
            WorkManagerImpl.getInstance(app).startWork(job.extras.getString("EXTRA_WORK_SPEC_ID"))
            waitFor { manager.activeNotifications.size == i + 1 }
        }
        // Posted notifications are keyed by title to find each one.
        val posted = manager.activeNotifications.map { it.notification }.associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(R.id.main_nav, target(posted[app.getString(R.string.notificationsInsufficientBalanceTitle)]!!.contentIntent).first)
        // The cart-abandoned tap opens the payee picker with the unpaid gate's details as its
        // extra argument.
        assertEquals(R.id.pay_user_selector_nav to "extra=$payload",
            target(posted[app.getString(R.string.notificationsCartAbandonedTitle)]!!.contentIntent).let { it.first to it.second.text() })
    }

    @Test
    @Config(shadows = [ShadowInstanceId::class], instrumentedPackages = ["com.google.firebase.iid"])
    fun fcmTokenIsSentOnceSignedIn() {
        // MedaServer's static users map is read by reflection; it holds each signed-up user's
        // JSON, keyed by number.
        @Suppress("UNCHECKED_CAST")
        val users = MedaServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(null) as Map<Long, JsonObject>
        Stage.signIn(251911000009L)
        val userInfo = MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>()
        // The single user's key becomes the compat id that token registration reports with.
        userInfo.compatId = users.keys.single().toInt()
        // What the app does at start, now with the user signed in.
        NotificationPublisher.registerFcmTokenListener(userInfo, MedaApplication.INSTANCE.kodein.direct.instance())
        // Waits until the server's record for that user carries a deviceToken.
        waitFor { users.values.single().has("deviceToken") }
        assertEquals("fcm-token-1", users.values.single().get("deviceToken").asString)
    }
}
