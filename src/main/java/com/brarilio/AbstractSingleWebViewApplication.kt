/*
 * Holds the two shared WebViews and the BitmapHelper built on the printing one, all created when
 * initialize is called. initialize builds both views through createWebView. It sets up the visible
 * view with a client that refreshes device info after each page load. It flags the views as ready
 * last, and onTerminate tears both views down.
 */
package com.brarilio

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.multidex.MultiDexApplication

import com.brarilio.helpers.WebViewHelper
import com.brarilio.transport.controllers.printers.BitmapHelper
import com.brarilio.ui.MainActivity

abstract class AbstractSingleWebViewApplication : MultiDexApplication() {
    lateinit var mainWebView: WebView
    private set
    lateinit var printingWebView: WebView
    private set
    lateinit var bitmapHelper: BitmapHelper
        private set
    /**
     * Set only after all three lateinit properties are assigned, so true means they can be read
     * without an UninitializedPropertyAccessException.
     */
    var viewsAreInitialized = false

    /**
     * Each read builds a new client; after every finished page load it rebuilds the device info
     * through Util.createAppCredentialsInfo.
     */
    private val mainWebViewClient: WebViewClient
        get() = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Util.createAppCredentialsInfo(applicationContext)
            }
        }

    private fun createWebView(inflater: LayoutInflater, container: ViewGroup): WebView {
        // attachToRoot is false, so the view is not added to container here; container only
        // supplies layout parameters for inflation.
        val webView = inflater.inflate(R.layout.simple_webview, container, false) as WebView
        webView.webChromeClient = WebChromeClient()

        WebViewHelper.setWebSettings(webView, applicationContext)

        return webView
    }

    fun initialize(
        parent: ViewGroup,
        activity: MainActivity
    ) {
        // [###webView###]
        val inflater = LayoutInflater.from(activity)

        val mainWebView = createWebView(inflater, parent).apply {
            setBackgroundColor(Color.TRANSPARENT)
            webViewClient = mainWebViewClient

            // Cached resources are used even when stale, and the network only when nothing is
            // cached; the default user agent is kept and extended, e.g. with " Poster/42
            // Android/11".
            settings.let { settings ->
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                settings.userAgentString =
                    settings.userAgentString + " " + Util.getUserAgent(activity)
            }
        }
        this.mainWebView = mainWebView
        // [/###webView###]

        val printingWebView = createWebView(inflater, parent).apply {
            visibility = View.INVISIBLE
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        this.printingWebView = printingWebView
        this.bitmapHelper = BitmapHelper(printingWebView)

        // [###mark###]
        this.viewsAreInitialized = true
        // [/###mark###]
    }

    /**
     * destroy comes last because a WebView must not be used after it; loading about:blank first
     * replaces the current page.
     */
    private fun removeWebView(webView: WebView) {
        webView.loadUrl("about:blank")
        webView.onPause()
        webView.removeAllViews()
        webView.destroy()
    }

    /**
     * If initialize never ran, reading the lateinit views throws, and that is caught and only
     * logged.
     */
    private fun invalidateWebViews() {
        try {
            removeWebView(mainWebView)
            removeWebView(printingWebView)
        } catch (e: Exception) {
            Log.e("POSTER", "Cannot remove views")
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        invalidateWebViews()
    }
}
