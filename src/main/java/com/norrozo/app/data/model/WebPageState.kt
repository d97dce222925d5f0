/*
 * Page states as a sealed hierarchy. Idle and Offline carry no data. Loading carries a progress
 * percentage, Loaded the URL and an optional title, and Error the WebView error code and an
 * optional description.
 */
package com.norrozo.app.data.model

/**
 * The state of the page shown in the WebView, as MainViewModel reports it.
 */
sealed class WebPageState {
    object Idle : WebPageState()
    object Offline : WebPageState()
    data class Loading(val progress: Int) : WebPageState()
    data class Loaded(val url: String, val title: String?) : WebPageState()
    data class Error(val errorCode: Int, val description: String?) : WebPageState()
}
