/*
 * Hosts one WebView for the whole app and wires it to MainViewModel, which supplies connectivity,
 * load progress and page state through LiveData that this activity observes to drive the progress
 * bar, custom loader, swipe refresh and offline overlay. Web client callbacks flow into the view
 * model, and observers flow back into the views. onCreate must build the binding and helpers
 * before the setup calls, because their callbacks use them. The starting URL and deep link are
 * loaded only on a fresh start, since after recreation the WebView history comes back through
 * onRestoreInstanceState. Links that are not http(s), downloads, file choosers and back presses
 * are routed to platform intents or helper classes.
 */
package com.norrozo.app.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.norrozo.app.R
import com.norrozo.app.data.model.WebPageState
import com.norrozo.app.databinding.ActivityMainBinding
import com.norrozo.app.ui.webview.NorrozoWebChromeClient
import com.norrozo.app.ui.webview.NorrozoWebViewClient
import com.norrozo.app.util.DownloadHelper
import com.norrozo.app.util.SystemBarsHelper
import com.norrozo.app.util.WebFileUploadHandler
import com.norrozo.app.util.WebViewConfigurator
import com.norrozo.app.viewmodel.MainViewModel

/**
 * Main single-activity host screen for the Norrozo WebView application.
 *
 * Responsibilities:
 *   • Configures and hosts the [android.webkit.WebView].
 *   • Delegates lifecycle decisions to [MainViewModel].
 *   • Handles back-navigation, swipe-to-refresh, and custom loaders.
 *   • Manages deep links and push-notification permission.
 *
 * UI behaviour is delegated to specialised handlers ([NorrozoWebViewClient],
 * [NorrozoWebChromeClient], [WebFileUploadHandler], [DownloadHelper]).
 */
class MainActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels(), so one instance is kept across configuration changes and the
     * connectivity and page state it holds survive rotation.
     */
    private val viewModel: MainViewModel by viewModels()

    private lateinit var binding: ActivityMainBinding
    private lateinit var fileUploadHandler: WebFileUploadHandler
    private lateinit var downloadHelper: DownloadHelper

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED. A denied permission is accepted without any retry.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result handled silently; no action needed */ }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configure system bars before any view inflation
        SystemBarsHelper.configure(this)

        // Inflated after the system bars are configured and before any setup helper, since every
        // helper reads views through this binding.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both helpers are created before setupWebView, because the chrome client and download
        // listener call into them.
        downloadHelper    = DownloadHelper(this)
        fileUploadHandler = WebFileUploadHandler(this)

        // observeViewModel runs after setupWebView because its connectivity observer may call
        // loadInitialUrl as soon as it is registered, and the clients must already be attached by
        // then.
        setupSwipeRefresh()
        setupWebView()
        setupOfflineOverlay()
        observeViewModel()
        requestNotificationPermission()
        subscribeToFirebase()
        setupBackPress()

        // Only load initial URL on first launch — restore WebView state on rotation.
        if (savedInstanceState == null) {
            loadInitialUrl()
            // Runs after loadInitialUrl, so a valid deep link is loaded last and replaces the
            // starting page.
            handleDeepLink(intent)
        }
    }

    /**
     * Handles deep links that arrive while the activity already exists. The activity's stored
     * intent is not replaced here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    // ─── Setup helpers ────────────────────────────────────────────────────────

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.apply {
            setColorSchemeResources(R.color.primary, R.color.secondary, R.color.tertiary)
            // Only allow pull-refresh when WebView is scrolled to the top.
            setOnChildScrollUpCallback { _, _ -> binding.webView.scrollY > 0 }
            setOnRefreshListener { refreshPage() }
        }
    }

    private fun setupWebView() {
        WebViewConfigurator.configure(binding.webView)

        // Progress goes straight to the view model. Page titles are ignored, and file chooser
        // requests are passed to the upload handler.
        binding.webView.webChromeClient = NorrozoWebChromeClient(
            onProgressChanged = viewModel::onProgressChanged,
            onReceivedTitle   = { },
            onShowFileChooser = { cb, params -> fileUploadHandler.onShowFileChooser(cb, params) }
        )

        // The connectivity check reads the current LiveData value, so a null value counts as
        // offline.
        binding.webView.webViewClient = NorrozoWebViewClient(
            isNetworkAvailable = { viewModel.isConnected.value == true },
            onPageStarted      = viewModel::onPageStarted,
            onPageFinished     = { url, title ->
                viewModel.onPageFinished(url, title)
                binding.swipeRefresh.isRefreshing = false
                // Update back-button state after navigation
                val canGoBack    = binding.webView.canGoBack()
                val canGoForward = binding.webView.canGoForward()
                viewModel.updateNavigationState(canGoBack, canGoForward)
            },
            onReceivedError    = viewModel::onReceivedError,
            onExternalUrl      = { url ->
                // Open non-HTTP(S) links (mailto:, tel:, intent://, etc.) in appropriate app
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        // intent: URIs are parsed into a full Intent, and every other scheme
                        // (mailto:, tel:, etc.) becomes a plain ACTION_VIEW intent.
                        startActivity(if (url.startsWith("intent:")) {
                            Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                                // Clearing component and selector and adding BROWSABLE means the
                                // parsed intent can only reach activities that accept browsable
                                // links. It cannot name a specific class.
                                addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null
                            }
                        } else Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Exception) {
                        // Covers both a malformed intent: URI and the case where no app can handle
                        // the link.
                        Toast.makeText(this, R.string.cannot_open_link, Toast.LENGTH_SHORT).show()
                    }
                    // Yields true for every non-http(s) scheme, even when opening failed, and
                    // false for web URLs, which stay in the WebView.
                    true
                } else false
            }
        )

        // The content-length argument is dropped, and the helper gets only the URL, user agent,
        // disposition and MIME type.
        binding.webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            downloadHelper.enqueueDownload(url, userAgent, contentDisposition, mimeType)
        }
    }

    private fun setupOfflineOverlay() {
        binding.offlineRetryButton.setOnClickListener {
            // Retrying while offline only shows a snackbar. The overlay stays visible until
            // connectivity is reported.
            if (viewModel.isConnected.value == true) {
                binding.offlineOverlay.isVisible = false
                loadInitialUrl()
            } else {
                Snackbar.make(binding.root, R.string.still_offline, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private fun observeViewModel() {
        // The bar is shown only for values 1 to 99. At 0 and at 100 it is hidden, so a finished
        // load with 100 removes it.
        viewModel.loadProgress.observe(this) { progress ->
            binding.progressBar.isVisible = progress in 1..99
            binding.progressBar.setProgressCompat(progress, true)
        }

        viewModel.pageState.observe(this) { state ->
            when (state) {
                is WebPageState.Loading -> {
                    // The loader is shown only early in a load. At progress 15 it is visible, and
                    // from 20 on the progress bar alone shows progress.
                    binding.customLoader.isVisible = state.progress < 20
                }
                is WebPageState.Loaded -> {
                    binding.customLoader.isVisible   = false
                    binding.swipeRefresh.isRefreshing = false
                }
                is WebPageState.Offline -> {
                    binding.customLoader.isVisible   = false
                    binding.swipeRefresh.isRefreshing = false
                    // Unlike Error, the Offline state also brings up the overlay. Other states
                    // leave the views unchanged.
                    binding.offlineOverlay.isVisible  = true
                }
                is WebPageState.Error -> {
                    binding.customLoader.isVisible   = false
                    binding.swipeRefresh.isRefreshing = false
                }
                else -> Unit
            }
        }

        // This local is captured by the observer and starts from the current value, so a reload
        // happens only after a real transition from offline to online. A first emission of true
        // does not count.
        var wasDisconnected = viewModel.isConnected.value == false
        viewModel.isConnected.observe(this) { connected ->
            binding.offlineOverlay.isVisible = !connected
            // On reconnecting, the snackbar appears once and the start URL is loaded again. The
            // flag is cleared so that repeated true emissions do not reload.
            if (connected && wasDisconnected) {
                wasDisconnected = false
                binding.offlineOverlay.isVisible = false
                Snackbar.make(binding.root, R.string.back_online, Snackbar.LENGTH_SHORT).show()
                loadInitialUrl()
            } else if (!connected) {
                wasDisconnected = true
            }
        }
    }

    // ─── Navigation helpers ────────────────────────────────────────────────────

    private fun loadInitialUrl() {
        // When the view model says not to load, its offline page is loaded instead and the overlay
        // covers it until the retry button or reconnection hides it.
        if (viewModel.shouldLoadUrl()) {
            binding.webView.loadUrl(viewModel.getUrlToLoad())
        } else {
            // Load the offline page and show the offline overlay
            binding.webView.loadUrl(viewModel.getOfflinePageUrl())
            binding.offlineOverlay.isVisible = true
        }
    }

    private fun refreshPage() {
        if (viewModel.isConnected.value == true) {
            binding.webView.reload()
        } else {
            // The spinner must be stopped by hand here, since no page load starts that would clear
            // it in onPageFinished.
            binding.swipeRefresh.isRefreshing = false
            binding.offlineOverlay.isVisible  = true
        }
    }

    // ─── Permissions ──────────────────────────────────────────────────────────

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never see
        // a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // ─── Firebase ─────────────────────────────────────────────────────────────

    private fun subscribeToFirebase() {
        // Subscribe to the topic shared by all devices.
        FirebaseMessaging.getInstance().subscribeToTopic("norrozo_all")
    }

    // ─── Deep links ───────────────────────────────────────────────────────────

    /**
     * Load an http(s) URL supplied through an intent extra.
     */
    private fun handleDeepLink(intent: Intent?) {
        // A missing or null extra does nothing. A blank value or a value that is not a web URL is
        // ignored, so only http(s) addresses reach the WebView.
        intent?.getStringExtra(EXTRA_DEEP_LINK_URL)?.let { url ->
            if (url.isNotBlank() && isWebUrl(url)) {
                binding.webView.loadUrl(url)
            }
        }
    }

    private fun isWebUrl(url: String): Boolean {
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase() ?: return false
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }

    // ─── Back navigation ──────────────────────────────────────────────────────

    private fun setupBackPress() {
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.webView.canGoBack()             -> binding.webView.goBack()
                    else -> {
                        // Disable this callback and let the system handle back (finish Activity)
                        isEnabled = false
                        // Because this callback is now disabled, this dispatch falls through to
                        // the default handling. The callback is not re-enabled afterwards.
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })
    }

    // ─── State save / restore ─────────────────────────────────────────────────

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView back/forward history in the same bundle that later arrives in
        // onRestoreInstanceState.
        binding.webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, which skipped loadInitialUrl because the bundle was non-null, so
        // the restored history is not overwritten.
        binding.webView.restoreState(savedInstanceState)
    }

    // ─── Cleanup ──────────────────────────────────────────────────────────────

    override fun onDestroy() {
        // Called before super so the WebView is released while the activity is still being torn
        // down.
        binding.webView.destroy()
        super.onDestroy()
    }

    /**
     * External callers such as notification handlers can put a URL under this key to open it
     * through handleDeepLink.
     */
    companion object {
        /** Intent extra key for a deep-link URL. */
        const val EXTRA_DEEP_LINK_URL = "extra_deep_link_url"
    }
}
