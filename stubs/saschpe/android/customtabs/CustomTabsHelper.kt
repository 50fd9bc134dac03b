// Stand-in for saschpe's customtabs helper (not served by any registry): the members the app calls.
package saschpe.android.customtabs

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService

object CustomTabsHelper {
    private const val EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"

    interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    /** Asks the browser to keep the app alive, by binding to [KeepAliveService], while the tab is open. */
    @JvmStatic
    fun addKeepAliveExtra(context: Context, intent: Intent) {
        intent.putExtra(EXTRA_KEEP_ALIVE, Intent().setClassName(context.packageName, KeepAliveService::class.java.name))
    }

    /** Opens the uri in a browser that supports custom tabs, else hands it to the fallback. */
    @JvmStatic
    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
        val browser = context.packageManager
            .queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0)
            .firstOrNull()?.serviceInfo?.packageName
        if (browser == null) {
            fallback?.openUri(context, uri)
        } else {
            customTabsIntent.intent.setPackage(browser)
            customTabsIntent.launchUrl(context, uri)
        }
    }
}

/** Opens the uri in the app's own web view screen. */
class WebViewFallback : CustomTabsHelper.CustomTabFallback {
    override fun openUri(context: Context, uri: Uri) {
        context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, uri.toString()))
    }
}

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.webViewClient = WebViewClient()
        setContentView(web)
        intent.getStringExtra(EXTRA_URL)?.let { title = it; web.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "extra.url"
    }
}

class KeepAliveService : Service() {
    private val binder = Binder()
    override fun onBind(intent: Intent?) = binder
}
