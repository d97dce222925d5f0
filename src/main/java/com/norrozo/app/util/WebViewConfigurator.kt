/*
 * Applies one fixed set of WebView settings, all in one call. It enables JavaScript and storage, a
 * zoomable wide viewport, file and content access and compatible mixed content. It also turns on
 * safe browsing where the API supports it, tags the user agent, accepts only first-party cookies
 * and removes three named JavaScript interfaces. The object keeps no state, so configure can be
 * called on each WebView.
 */
package com.norrozo.app.util

import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

object WebViewConfigurator {

    fun configure(webView: WebView) {
        // Apply Hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Disable overscroll
        webView.overScrollMode = View.OVER_SCROLL_NEVER

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true

            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)

            // Script cannot open new windows on its own.
            javaScriptCanOpenWindowsAutomatically = false
            allowFileAccess = true
            allowContentAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            cacheMode = WebSettings.LOAD_DEFAULT

            mediaPlaybackRequiresUserGesture = true

            // safeBrowsingEnabled exists only from API 26, so the check skips it on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }

            // The tag is appended to the current string, so calling configure twice on one WebView
            // adds it twice.
            userAgentString = userAgentString + " NorrozoApp/1.0"
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // setAcceptCookie applies to the process-wide CookieManager, while third-party cookies are
        // refused only for this WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, false)

        // Remove known built-in JS interfaces
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
    }
}
