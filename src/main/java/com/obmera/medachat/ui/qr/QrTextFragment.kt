/*
 * Shows text passed in the fragment arguments inside a WebView, as an HTML page that loads
 * highlight.js from the app assets. onViewCreated calls binds, which reads the arguments, escapes
 * the text, wraps it in a styled pre block (plus code tags when isCode is set) and loads the page.
 * onResume separately sets up the toolbar and back navigation.
 */
package com.obmera.medachat.ui.qr

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import kotlinx.android.synthetic.main.fragment_qr_text.*
import org.kodein.di.Kodein

class QrTextFragment : BaseFragment() {
    override fun onResume() {
        super.onResume()
        toolbar4.title = "My Qr"
        toolbar4.setNavigationOnClickListener { activity!!.onBackPressed() }
        setHomeAsUp()
        setCurrentScreen(QrTextFragment::class.java.simpleName)
    }

    /**
     * Lazily extends parentKodein, so bindings from the parent container can be resolved here.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override val layoutId: Int = R.layout.fragment_qr_text

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binds()

    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun binds() {
        // Missing arguments fall back to an empty source, the qrResultFragmentTitle string, and
        // false for both flags.
        val sourceCode = arguments?.getString("sourceCode", "") ?: ""
        val title = arguments?.getString("title", getString(R.string.qrResultFragmentTitle))
            ?: getString(R.string.qrResultFragmentTitle)
        val replaceTags = arguments?.getBoolean("replaceTags", false) ?: false
        val isCode = arguments?.getBoolean("isCode", false) ?: false

        setTitle(title)


        val codeTagStart = if (isCode) "<code>" else ""
        val codeTagEnd = if (isCode) "</code>" else ""

        // Without replaceTags, angle brackets are kept so the content's markup is rendered
        val htmlSource = if (replaceTags) {
            // The & replacement must run first, or the entities added by the later steps would be
            // escaped again: "<" becomes "&lt;", not "&amp;lt;". Newlines become <br/> because the
            // pre style sets white-space: normal, which would otherwise collapse them.
            sourceCode
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("\n", "<br/>")

        } else {
            sourceCode
                .replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("\n", "<br/>")
        }
        // JavaScript is needed for highlight.min.js and hljs.initHighlightingOnLoad, which mark up
        // code blocks once the page has loaded.
        webView.settings.javaScriptEnabled = true
        val text =
            "<html>\n<header>\n<link rel=\"stylesheet\" href=\"highlight-default.min.css\">\n<script src=\"highlight.min.js\"></script>\n<script>hljs.initHighlightingOnLoad();</script>\n</header>\n<body>\n<pre style=\"word-wrap: normal;\n" +
                "word-break: break-all;\n" +
                "white-space: normal;\n" +
                "display: block;\n" +
                "height: auto;\n" +
                "margin: 3px auto;\n" +
                "line-height: 1.4;\n" +
                "-webkit-line-clamp: 1;\n" +
                "-webkit-box-orient: vertical;\">" + codeTagStart + htmlSource + codeTagEnd + "</pre></body>\n</html>"

        // The asset base URL makes the relative stylesheet and script hrefs resolve to files in
        // the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", "")


    }

}
