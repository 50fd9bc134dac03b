/*
 * Shows the page named by the "url" argument in a WebView, with pull-to-refresh and an error view.
 * After the view is created, binds reads the "url" and "title" arguments and leaves the screen if
 * the URL is blank. Otherwise it installs a WebViewClient whose callbacks switch between loading,
 * success and failed through the shared webViewSuccess flag. The same client sends each link whose
 * URL starts with a key from the view model's handler map to that handler. A scroll listener
 * allows pull-to-refresh only while the page is at its top.
 */
package com.obmera.medachat.ui.webviewer

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.utils.view.ViewUtils
import kotlinx.android.synthetic.main.fragment_web_viewer.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class WebViewerFragment : BaseFragment(), ViewTreeObserver.OnScrollChangedListener {
    /**
     * Receives a link URL that starts with this handler's key; the WebView then does not load that
     * URL.
     */
    interface UrlHandlerCallback {
        fun onUrlPicked(url: String)
    }

    /**
     * Built lazily so parentKodein is read on first use; the two imported modules supply what
     * mViewModel resolves to.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(webviewerKodeinModule)
    }

    /*Injections*/
    private val mViewModel: WebViewerViewModel by instance<WebViewerViewModel>()
    /*Injections*/

    override val layoutId: Int = R.layout.fragment_web_viewer

    private var url: String = ""
    private var headerTitle: String = ""
    /**
     * Reset to true when each page starts and set false on a main-page error; onPageFinished reads
     * it to choose success or failed.
     */
    private var webViewSuccess: Boolean = true

    companion object {
        /**
         * The fragment has no arguments, so unless the caller adds "url", binds finds a blank URL
         * and navigates up.
         */
        fun instance(): WebViewerFragment {
            return WebViewerFragment()
        }
    }

    private fun binds() {
        // Reloads the URL from the arguments, not whichever page the user has followed links to.
        swipe?.setOnRefreshListener { webView?.loadUrl(url) }

        webView?.viewTreeObserver?.addOnScrollChangedListener(this)

        arguments?.getString("url")?.let {
            url = it
        }
        arguments?.getString("title")?.let {
            headerTitle = it
        }
        if (headerTitle.isNotEmpty()) setTitle(headerTitle)
        // An empty or whitespace-only URL closes the screen without loading anything.
        if (url.trim().isEmpty()) findNavController().navigateUp()
        else {
            webView?.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    // onPageFinished also fires after an error, so the flag decides which state to
                    // show.
                    if (webViewSuccess) success()
                    else failed()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Clears any earlier error so a new load is not reported as failed.
                    webViewSuccess = true
                    loading()
                }


                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {

                    // Only an error for the page currently shown counts; errors for resources at
                    // other URLs are ignored.
                    if (view.url == failingUrl) {

                        try {
                            view.stopLoading()
                            view.clearView()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Makes the onPageFinished that follows call failed instead of success.
                        webViewSuccess = false
                        failed()
                    }
                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView,
                    req: WebResourceRequest,
                    rerr: WebResourceError
                ) {
                    // Redirect to deprecated method, so you can use it in all SDK versions
                    onReceivedError(
                        view,
                        rerr.errorCode,
                        rerr.description.toString(),
                        req.url.toString()
                    )
                }

                // forEach is inline, so return true exits this method: the first handler whose
                // key prefixes the URL receives it and no later handler is checked.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    (mViewModel.getUrlHandlers(activity!! as BaseActivity).forEach {

                        if (url.startsWith(it.key)) {
                            it.value.onUrlPicked(url)
                            return true
                        }
                    })
                    // No handler matched, so the link opens in this same WebView; returning true
                    // stops the WebView from also handling it.
                    view.loadUrl(url)
                    return true
                }
            }

            webView?.settings?.setAppCachePath(MedaApplication.INSTANCE.cacheDir.toString())

            webView?.settings?.allowFileAccess = true
            webView?.settings?.setAppCacheEnabled(true)
            webView?.settings?.javaScriptEnabled = true
            // LOAD_DEFAULT uses cached responses when they have not expired and fetches from the
            // network otherwise.
            webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            webView.loadUrl(url)
        }
    }

    /**
     * Stops the refresh spinner and replaces the page with the error view.
     */
    fun failed() {
        swipe?.isRefreshing = false
        ViewUtils.showViews(errorView)
        ViewUtils.hideViews(webView)
    }

    /**
     * Starts the spinner and shows the WebView again, undoing failed.
     */
    fun loading() {
        swipe?.isRefreshing = true
        ViewUtils.hideViews(errorView)
        ViewUtils.showViews(webView)
    }

    override fun onResume() {
        super.onResume()
        setHomeAsUp()
        // Reports the class's simple name as the current screen.
        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onScrollChanged() {
        // With the page scrolled down, a pull scrolls the page instead of refreshing; a missing
        // webView gives false, which disables the swipe.
        swipe?.isEnabled = webView?.scrollY == 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds touches views from the layout, so it runs only once the view exists.
        binds()
    }

    fun success() {
        swipe?.isRefreshing = false
        // The WebView is not shown here; loading already showed it when the page started.
        ViewUtils.hideViews(errorView)
    }
}
