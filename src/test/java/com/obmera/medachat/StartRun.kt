package com.obmera.medachat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.MedaServer
import java.io.File
import java.net.URI

/**
 * The start command (not a test): `mvn -B -q -o test -Dtest=StartRun`. Starts the stand-in server
 * on the URL in meda.server, launches the app from its launcher entry as a device does, follows the
 * activities it starts, and writes the screen it reached (the view tree) to target/screen.txt.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {

    @Test
    fun run() {
        val port = URI.create(System.getProperty("meda.server", "http://127.0.0.1:8765")).port
        MedaServer.start(if (port < 0) 80 else port)
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                ShadowLooper.idleMainLooper()
                intent = shadowOf(activity).nextStartedActivity
            }
            val screen = StringBuilder("${activity!!.javaClass.name}\n")
            dump(activity.window.decorView, 1, screen)
            File("target").mkdirs()
            File("target/screen.txt").writeText(screen.toString())
            print(screen)
        } finally {
            MedaServer.stop()
        }
    }

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName).append(id).append(text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
    }
}
