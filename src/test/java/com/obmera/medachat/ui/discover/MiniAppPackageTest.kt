/*
 * Checks the mini-app package path without any UI. A TaskManager built through Kodein for a URL
 * and package id downloads a .mdp zip from MedaServer, and DiscoverDataSourceRepository installs
 * it. exists then reports whether the unpacked package matches a given versionCode. Each test
 * serves a fresh temp directory on port 8799 and stops the server afterwards.
 */
package com.obmera.medachat.ui.discover

import android.app.Application
import android.content.Context
import android.os.Looper
import com.obmera.medachat.dimodules.download.downloadModule
import com.obmera.medachat.dimodules.file.fileModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.Multi2
import org.kodein.di.direct
import org.kodein.di.generic.M
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.MedaServer
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.subscribe
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A catalogue entry's package: downloaded from the server, unzipped, and skipped once current. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MiniAppPackageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the Context and the file and download modules are bound. That is enough for the two
     * lookups below: the TaskManager factory for a (url, id) pair and the directory tagged
     * filePrivateDirTag.
     */
    private val kodein = Kodein {
        bind<Context>() with instance(app)
        import(fileModule)
        import(downloadModule)
    }
    private val repo = DiscoverDataSourceRepository(DiscoverRemoteDataSource(), DiscoverLocalDataSource())

    private fun serve(): String {
        val dir = Files.createTempDirectory("files").toFile()
        ZipOutputStream(File(dir, "games.mdp").outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("""{"packageId":"games","versionCode":3}""".toByteArray())
        }
        System.setProperty("meda.server.files", dir.path)
        System.setProperty("meda.server", "http://127.0.0.1:8799")
        MedaServer.start(8799)
        return MedaServer.url("/files/")
    }

    @After
    fun stop() = MedaServer.stop()

    private fun download(url: String): Status {
        val manager = kodein.direct.instance<Multi2<String, String>, TaskManager>(arg = M(url, "games"))
        var last: Status? = null
        // Every Status update is stored in last. The loop below sleeps and idles the main looper
        // so that callbacks posted there run. It stops at Completed or Failed, or after 10
        // seconds.
        manager.subscribe { last = it }
        repo.download(manager)
        val end = System.currentTimeMillis() + 10000
        while (last !is Completed && last !is Failed && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only a Completed download is installed, and installApp must emit true. If no status
        // arrived at all, last!! throws.
        if (last is Completed) assertTrue(repo.installApp(manager).blockingGet())
        return last!!
    }

    @Test
    fun downloadUnzipsAndIsSkippedWhileCurrent() {
        val files = serve()
        val appDir = kodein.direct.instance<String, String>(tag = "filePrivateDirTag", arg = "games")
        // Before any download, the directory holds no version 3.
        assertFalse(repo.exists(appDir, 3))

        assertTrue(download(files + "games.mdp") is Completed)
        // The downloaded archive stays in filesDir as games.mdp.
        assertTrue(File(app.filesDir, "games.mdp").isFile)
        assertTrue(repo.exists(appDir, 3))
        // The served manifest says versionCode 3, so asking for 4 reports false.
        assertFalse(repo.exists(appDir, 4))
    }

    @Test
    fun aMissingPackageFails() {
        val files = serve()
        // none.mdp is not in the served directory, so the download ends as Failed and nothing is
        // installed.
        assertEquals(Failed::class, download(files + "none.mdp")::class)
    }
}
