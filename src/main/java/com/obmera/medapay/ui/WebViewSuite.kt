/*
 * Wraps one WebView at full width and content height. startLoading defers its work with post, then
 * enables JavaScript and installs a client that forwards page-finished, error and HTTP-auth events
 * to the callback. It then runs the setup hook and loads the URL, so the hook can override those
 * settings.
 */
package com.obmera.medapay.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * A FrameLayout holding the payment page's WebView. The client and setup hooks given before the
 * first page are applied when loading starts, on the next pass of the main thread.
 */
class WebViewSuite @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val webView = WebView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    private var callback: WebViewSuiteCallback? = null
    private var interference: WebViewSetupInterference? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun startLoading(url: String) {
        // Because this runs later, a callback or hook given just after startLoading in the same
        // main-thread pass still applies.
        post {
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // The callback field is read on each event, so a later customizeClient takes
                    // effect from the next event.
                    callback?.onPageFinished(view, url)
                }

                @Suppress("OverridingDeprecatedMember")
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    callback?.onReceivedError(view, errorCode, description, failingUrl)
                }

                override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                    // With no callback the auth request is cancelled, matching the base callback's
                    // default, so no request is left waiting.
                    callback?.onReceivedHttpAuthRequest(view, handler, host, realm) ?: handler.cancel()
                }
            }
            // Runs after the client is set and before loading, so the hook may replace the client
            // or the settings.
            interference?.interfereWebViewSetup(webView)
            webView.loadUrl(url)
        }
    }

    fun customizeClient(callback: WebViewSuiteCallback) {
        this.callback = callback
    }

    fun interfereWebViewSetup(interference: WebViewSetupInterference) {
        this.interference = interference
    }

    abstract class WebViewSuiteCallback {
        open fun onPageFinished(view: WebView, url: String) {}
        open fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}
        open fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            handler.cancel()
        }
    }

    abstract class WebViewSetupInterference {
        abstract fun interfereWebViewSetup(webView: WebView)
    }
}
