/*
 * Checks MiniApp.open in two states of filesDir/quiz. While the folder is missing, open reports an
 * error and starts no activity. Once a manifest and a bundle are written there, open reports
 * success and starts an activity. That activity's extras carry the folder path, the user's
 * compatId and a JSON "ext" object. The "ext" object merges the user's profile with the map passed
 * in, and the user's id wins over the map's "userId" of "0".
 */
package com.obmera.medachat.utils

import android.app.Activity
import android.preference.PreferenceManager
import com.calravan.core.MegaPlayerActivity
import com.obmera.medachat.persistence.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** MiniApp.open: the package under filesDir/<id>/ starts the player with the user's extras. */
@RunWith(RobolectricTestRunner::class)
class MiniAppTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val user = UserInfo(PreferenceManager.getDefaultSharedPreferences(host)).apply {
        compatId = 7; firstName = "Abebe"; familyName = "Kebede"; preferredUsername = 251911000000
    }

    /**
     * Reads the outcome right after MiniApp.open returns, so a result only counts if the callback
     * ran during the call. An empty string means neither callback fired.
     */
    private fun open(): String {
        var outcome = ""
        MiniApp.open(host, "quiz", user, "discover", map = mapOf("userId" to "0", "lang" to "am"),
            result = object : MegaPlayerActivity.IPlayerResult {
                override fun onSuccess() { outcome = "success" }
                override fun onError(e: Throwable?) { outcome = "error" }
            })
        return outcome
    }

    @Test
    fun opensTheUnzippedPackageWithTheUserAsExtras() {
        // There is no quiz folder under filesDir yet, so open must fail without starting anything.
        assertEquals("error", open())
        assertNull(shadowOf(host).nextStartedActivity)

        val dir = File(host.filesDir, "quiz").apply { mkdirs() }
        File(dir, "manifest.json").writeText("""{"packageId":"quiz","versionCode":1,"megaSDKVersionCode":60}""")
        File(dir, "index.android.bundle").writeText("AppRegistry.registerComponent('quiz', () => Quiz);")
        assertEquals("success", open())

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(dir.absolutePath, intent.getStringExtra("app_path"))
        // medaId is the user's compatId, 7. The 0 default only shows up if the extra is missing.
        assertEquals(7, intent.getIntExtra("medaId", 0))
        val ext = JSONObject(intent.getStringExtra("ext")!!)
        assertEquals("7", ext.getString("userId"))
        assertEquals("Abebe", ext.getString("firstName"))
        // phoneNumber is preferredUsername, a Long, sent as its decimal string.
        assertEquals("251911000000", ext.getString("phoneNumber"))
        assertEquals("am", ext.getString("lang"))
    }
}
