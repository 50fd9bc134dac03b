package com.obmera.medachat.ui.webviewer

import android.os.Looper
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.obmera.medachat.R
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medachat.ui.updater.updaterKodeinModule
import org.kodein.di.Kodein
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An activity with MainActivity's Kodein. */
class WebHost : BaseActivity() {
    /**
     * Only a frame; fragments go into `android.R.id.content`. `ShiTest` reuses this activity.
     */
    override val layoutId = R.layout.page_gif
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein); import(updaterKodeinModule) }
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** The web viewer loads the URL of its arguments; a miniapp:// link is handled, not loaded. */
@RunWith(RobolectricTestRunner::class)
class WebViewerTest {
    @Test
    fun loadsTheArgumentUrlAndKeepsMiniAppLinks() {
        val host = Robolectric.buildActivity(WebHost::class.java).setup().get()
        // The arguments must be set before the commit, because the fragment reads them when it is
        // created.
        val fragment = WebViewerFragment.instance().apply { arguments = bundleOf("url" to "https://news.example/a", "title" to "News") }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val web = host.findViewById<WebView>(R.id.webView)
        assertEquals("https://news.example/a", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // A `true` return means the client handled the link itself; the unchanged `lastLoadedUrl`
        // after it shows the web view never loaded it.
        assertTrue(client.shouldOverrideUrlLoading(web, "miniapp://quiz"))
        assertEquals("https://news.example/a", shadowOf(web).lastLoadedUrl)
    }
}
