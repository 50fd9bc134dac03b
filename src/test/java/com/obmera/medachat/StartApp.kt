package com.obmera.medachat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.MedaServer

/**
 * The README's start, not a test: does the host's part (the stand-in server on `meda.server`), then
 * opens the app's launcher activity as a device would and writes the screen it reached to
 * target/screen.txt.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        MedaServer.start(java.net.URI(System.getProperty("meda.server", "http://127.0.0.1:8765")).port)
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity = Robolectric.buildActivity(
                Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
            // The broker hands on to the screen it routes to.
            shadowOf(activity).nextStartedActivity?.let { next ->
                activity = Robolectric.buildActivity(
                    Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            }
            ShadowLooper.idleMainLooper()
            val screen = "${activity.javaClass.name}\n" + dump(activity.window.decorView, "")
            File("target/screen.txt").writeText(screen)
            println(screen)
        } finally {
            MedaServer.stop()
        }
    }

    private fun dump(view: View, indent: String): String {
        if (view.visibility != View.VISIBLE) return ""
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { dump(g.getChildAt(it), "$indent  ") } } ?: ""
        return "$indent${view.javaClass.simpleName}$id$text\n$children"
    }
}
