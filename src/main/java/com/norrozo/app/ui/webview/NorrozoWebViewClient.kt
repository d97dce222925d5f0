/*
 * Turns WebView page events into lambda calls. Link navigation goes to onExternalUrl first. Each
 * page start picks a cache mode from isNetworkAvailable before it is reported. A page finish is
 * reported with the WebView's current title. Only main-frame errors are passed on.
 */
package com.norrozo.app.ui.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands the WebView's page lifecycle, error and navigation callbacks to the given lambdas.
 */
class NorrozoWebViewClient(
    private val isNetworkAvailable: () -> Boolean,
    private val onPageStarted: (String?) -> Unit,
    private val onPageFinished: (String?, String?) -> Unit,
    private val onReceivedError: (Int, String?) -> Unit,
    private val onExternalUrl: (String) -> Boolean
) : WebViewClient() {

    /** True when the app handled the URL itself, false when the WebView loads it. */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request with no URL is left to the WebView to load.
        val url = request?.url?.toString() ?: return false
        return onExternalUrl(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // While offline the page is served from the cache where it can be.
        view?.settings?.cacheMode =
            if (isNetworkAvailable()) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        onPageStarted(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The title is read from the WebView when the page finishes, and it is null when no view
        // is given.
        onPageFinished(url, view?.title)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Errors of sub-resources such as images or scripts leave the page as it is.
        if (request?.isForMainFrame == true && error != null) {
            // The CharSequence description is turned into a String, or into null when the engine
            // supplies none.
            onReceivedError(error.errorCode, error.description?.toString())
        }
    }
}
