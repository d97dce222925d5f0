/*
 * Forwards three WebChromeClient events to constructor lambdas, so the owner decides what happens:
 * page progress (0 to 100), the page title, and file-chooser requests.
 */
package com.norrozo.app.ui.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands the WebView's progress, title and file chooser callbacks to the given lambdas.
 */
class NorrozoWebChromeClient(
    private val onProgressChanged: (Int) -> Unit,
    private val onReceivedTitle: (String?) -> Unit,
    private val onShowFileChooser: (ValueCallback<Array<Uri>>?, FileChooserParams?) -> Boolean
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgressChanged(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        onReceivedTitle(title)
    }

    /**
     * The lambda's result is returned unchanged. True tells the WebView that the owner takes the
     * request and will call filePathCallback itself.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean = onShowFileChooser(filePathCallback, fileChooserParams)
}
