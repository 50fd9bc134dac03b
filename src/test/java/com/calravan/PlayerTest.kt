/*
 * Tests the mini-app package path from end to end. A local HttpServer serves a zip holding a
 * manifest and a JS bundle, PackageManager downloads it into the test activity's files directory,
 * and MegaPlayerActivity.start checks the unpacked folder before launching the player. download
 * blocks on a latch until one callback fires. start reads its outcome straight after the call
 * returns. The server counts requests so a test can tell a skipped download from a real one, and
 * it is stopped after each test.
 */
package com.calravan

import android.view.ViewGroup
import com.calravan.core.MegaPlayerActivity
import com.calravan.core.PackageManager
import com.facebook.react.ReactRootView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import rnstub.ShadowReactInstanceManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Mini-app packages: .mdp download from a server on this machine, unzip, and the player start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerTest {
    /**
     * This text is zipped as the package bundle and later compared with what the player's instance
     * manager loaded.
     */
    private val bundle = "AppRegistry.registerComponent('quiz', () => Quiz);"
    private var requests = 0
    /**
     * Port 0 lets the OS choose a free port, and download reads the real one from server.address.
     * Each hit builds a fresh zip whose manifest declares versionCode 6 and SDK 60, and increments
     * requests.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/quiz.mdp") { exchange ->
            requests++
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use { out ->
                mapOf("manifest.json" to manifest(6, 60), "index.android.bundle" to bundle).forEach { (name, text) ->
                    out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray())
                }
            }
            // The length is known because the whole zip is built in memory first. Headers have to
            // be sent before the response body is written.
            exchange.sendResponseHeaders(200, zip.size().toLong())
            exchange.responseBody.use { it.write(zip.toByteArray()) }
        }
        start()
    }
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity and files
     * directory to unpack into.
     */
    private val host = Robolectric.buildActivity(TestActivity2::class.java).setup().get()
    private val files = host.filesDir.path

    @After
    fun stop() = server.stop(0)

    /**
     * The tests vary versionCode against the stored manifest and megaSDKVersionCode against what
     * the player accepts.
     */
    private fun manifest(versionCode: Int, sdk: Int) =
        """{"packageId":"quiz","versionCode":$versionCode,"megaSDKVersionCode":$sdk}"""

    /**
     * Returns "complete", "error" or "exists" from whichever callback fires. It stays empty if
     * none fires within the 10-second wait.
     */
    private fun download(versionCode: Int): String {
        var outcome = ""
        val done = CountDownLatch(1)
        PackageManager(files).downloadMDPPackage(object : PackageManager.DownloadCallback {
            override fun getVersionCode() = versionCode
            override fun getPackageID() = "quiz"
            override fun getDownloadUrl() = "http://127.0.0.1:${server.address.port}/quiz.mdp"
            override fun operationStarted() {}
            override fun onDownloadComplete() { outcome = "complete"; done.countDown() }
            override fun onDownloadError() { outcome = "error"; done.countDown() }
            override fun onFileExist() { outcome = "exists"; done.countDown() }
        })
        done.await(10, TimeUnit.SECONDS)
        return outcome
    }

    /**
     * outcome is read right after start returns, so only a result delivered during the call is
     * seen; onError yields the throwable's message.
     */
    private fun start(): String {
        var outcome = ""
        MegaPlayerActivity().start(host, "$files/quiz", "quiz", "quiz", false, 7, hashMapOf("lang" to "am"),
            object : MegaPlayerActivity.IPlayerResult {
                override fun onSuccess() { outcome = "success" }
                override fun onError(throwable: Throwable) { outcome = throwable.message!! }
            })
        return outcome
    }

    @Test
    fun downloadedPackageOpensInThePlayerWithItsExtras() {
        // Nothing is stored yet and version 6 matches the served manifest, so the download runs.
        assertEquals("complete", download(6))
        assertEquals("success", start())

        // start only issues the launch intent; it is captured here and replayed into a real
        // MegaPlayerActivity below.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals("$files/quiz", intent.getStringExtra("app_path"))
        assertEquals("quiz", intent.getStringExtra("main_component_name"))
        assertEquals(7, intent.getIntExtra("medaId", 0))
        assertEquals("""{"lang":"am"}""", intent.getStringExtra("ext"))

        val player = Robolectric.buildActivity(MegaPlayerActivity::class.java, intent).setup().get()
        val root = player.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
        assertEquals("quiz", root.jsModuleName)
        // The 7 and the extras map passed to start reach the root view's initial props as medaId
        // and as megaExt in JSON form.
        assertEquals(7, root.appProperties!!.getInt("medaId"))
        assertEquals("""{"lang":"am"}""", root.appProperties!!.getString("megaExt"))
        // The shadow records the bundle the instance manager loaded. Matching the served text
        // shows the player read the unpacked file.
        assertEquals(bundle, Shadow.extract<ShadowReactInstanceManager>(root.reactInstanceManager).loadedBundle)
    }

    @Test
    fun downloadIsSkippedWhileTheStoredVersionIsSameOrNewer() {
        // With version 6 stored, asking for 6 gives "exists" without touching the server. Asking
        // for 7 downloads, and the server sees exactly one request.
        File(files, "quiz").mkdirs()
        File(files, "quiz/manifest.json").writeText(manifest(6, 60))
        assertEquals("exists", download(6))
        assertEquals(0, requests)
        assertEquals("complete", download(7))
        assertEquals(1, requests)
    }

    @Test
    fun playerRefusesANewerSdkAndAMissingBundle() {
        File(files, "quiz").mkdirs()
        File(files, "quiz/index.android.bundle").writeText(bundle)
        // With the bundle present, SDK 69 fails the version check. With 68 below, the failure
        // becomes the missing bundle instead.
        File(files, "quiz/manifest.json").writeText(manifest(6, 69))
        assertEquals("Can't open the mini app. Cause: the version of mini app is behind the meda version. Solution update your meda version", start())
        // a caller that wants no result is refused the same way
        MegaPlayerActivity().start(host, "$files/quiz", "quiz", "quiz", false, 7, hashMapOf("lang" to "am"), null)
        // A null result callback still stops the launch: no intent is started.
        assertNull(shadowOf(host).nextStartedActivity)

        File(files, "quiz/manifest.json").writeText(manifest(6, 68))
        File(files, "quiz/index.android.bundle").delete()
        assertEquals("Bundle doesn't exist", start())
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
