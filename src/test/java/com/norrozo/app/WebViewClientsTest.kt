/*
 * Robolectric tests that call MainActivity's WebViewClient and WebChromeClient directly, taken
 * from the shadow WebView. They check the effects on the ViewModel, the loaders, the overlay and
 * the intents started. Covered cases are page starts saving the last URL and picking a cache mode,
 * and progress and finish switching loaders. Also covered are main-frame versus sub-resource
 * errors, external schemes leaving the app, and file-chooser results, including the camera
 * permission path.
 */
package com.norrozo.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebSettings
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrozo.app.AppTestSupport.app
import com.norrozo.app.AppTestSupport.idle
import com.norrozo.app.AppTestSupport.launch
import com.norrozo.app.AppTestSupport.request
import com.norrozo.app.AppTestSupport.setOnline
import com.norrozo.app.AppTestSupport.viewModel
import com.norrozo.app.AppTestSupport.webView
import com.norrozo.app.data.model.WebPageState
import com.norrozo.app.data.repository.WebRepository
import com.norrozo.app.ui.main.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 3, 4, 8 and 10, through the clients that MainActivity installs on its WebView. */
@RunWith(RobolectricTestRunner::class)
class WebViewClientsTest {

    private val pageUrl = "https://transit-home.example/lines"

    @Before
    fun setUp() = AppTestSupport.startApp()

    /**
     * A WebResourceError fake that returns a fixed code and description.
     */
    private fun error(code: Int, description: String) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = description
    }

    @Test
    fun pageLifecycleSavesUrlAndDrivesLoaders() {
        setOnline(true)
        val activity = launch().get()
        val webView = webView(activity)
        val client = shadowOf(webView).webViewClient
        val progressBar = activity.findViewById<View>(R.id.progressBar)!!
        val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!

        client.onPageStarted(webView, pageUrl, null)
        // Starting the offline asset must not overwrite the saved URL, so the last URL stays
        // pageUrl.
        client.onPageStarted(webView, "file:///android_asset/offline.html", null)
        assertEquals(pageUrl, WebRepository(app).getLastUrl())
        // A page start resets the state to Loading(0) and shows the custom loader.
        assertEquals(WebPageState.Loading(0), viewModel(activity).pageState.value)
        assertTrue(activity.findViewById<View>(R.id.customLoader)!!.isVisible)
        // While online, the cache mode stays the default one.
        assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)

        // At 50% progress the progress bar takes over from the custom loader.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 50)
        assertTrue(progressBar.isVisible)
        assertFalse(activity.findViewById<View>(R.id.customLoader)!!.isVisible)

        // Set to true so the page finish can be seen clearing it.
        swipeRefresh.isRefreshing = true
        // Two entries, so the finished page has somewhere to go back to.
        shadowOf(webView).pushEntryToHistory(BuildConfig.DEFAULT_URL)
        shadowOf(webView).pushEntryToHistory(pageUrl)
        client.onPageFinished(webView, pageUrl)
        // The finish reports Loaded with the WebView's title, hides the progress bar and the
        // refresh spinner, and sets canGoBack to true.
        assertEquals(WebPageState.Loaded(pageUrl, webView.title), viewModel(activity).pageState.value)
        assertFalse(progressBar.isVisible)
        assertFalse(swipeRefresh.isRefreshing)
        assertEquals(true, viewModel(activity).canGoBack.value)
    }

    @Test
    fun mainFrameErrorsSetErrorOrOfflineAndSubFrameErrorsAreIgnored() {
        setOnline(true)
        val activity = launch().get()
        val webView = webView(activity)
        val client = shadowOf(webView).webViewClient

        // A main-frame error while online becomes Error with the engine's code and text, here -2
        // with its name-resolution message.
        client.onReceivedError(webView, request(pageUrl), error(-2, "net::ERR_NAME_NOT_RESOLVED"))
        assertEquals(WebPageState.Error(-2, "net::ERR_NAME_NOT_RESOLVED"), viewModel(activity).pageState.value)

        client.onPageStarted(webView, pageUrl, null)
        // A failing image is a sub-resource, so the Loading(0) state set by the page start must
        // stay as it is.
        client.onReceivedError(webView, request("$pageUrl/logo.png", mainFrame = false), error(-6, "failed"))
        assertEquals(WebPageState.Loading(0), viewModel(activity).pageState.value)

        setOnline(false)
        client.onPageStarted(webView, pageUrl, null)
        // While offline, the page start switches to cache-first loading.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        // Hidden first so the error is what shows it again.
        activity.findViewById<View>(R.id.offlineOverlay)!!.isVisible = false
        // While offline, a main-frame error becomes Offline rather than Error, and the overlay
        // comes back.
        client.onReceivedError(webView, request(pageUrl), error(-2, "net::ERR_INTERNET_DISCONNECTED"))
        assertEquals(WebPageState.Offline, viewModel(activity).pageState.value)
        assertTrue(activity.findViewById<View>(R.id.offlineOverlay)!!.isVisible)
    }

    @Test
    fun externalSchemesOpenOutsideAndWebLinksStayInside() {
        setOnline(true)
        val activity = launch().get()
        val webView = webView(activity)
        val client = shadowOf(webView).webViewClient
        shadowOf(activity).clearNextStartedActivities()
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of passing silently.
        shadowOf(app).checkActivities(true)
        val mail = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:help@transit-home.example"))
        // Registers a mail activity so the mailto intent resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.mail"; name = "Compose" }
        })

        // mailto is claimed and handed out as ACTION_VIEW with the same data, and the WebView
        // stays on the home URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:help@transit-home.example")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("mailto:help@transit-home.example", started.dataString)
        assertEquals(BuildConfig.DEFAULT_URL, shadowOf(webView).lastLoadedUrl)

        // Nothing handles this scheme, so the URL is still claimed and the cannot-open toast
        // shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("unknown-scheme:ticket")))
        assertEquals(app.getString(R.string.cannot_open_link), ShadowToast.getTextOfLatestToast())

        // An https link returns false, stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(pageUrl)))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun fileChooserResultsReachThePage() {
        val activity = launch().get()
        val chrome = shadowOf(webView(activity)).webChromeClient
        // Collects each value the page is answered with, in order.
        val results = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { results.add(it) }
        val first = Uri.parse("content://media/1")
        val second = Uri.parse("content://media/2")

        // Opens the chooser, checks that an ACTION_CHOOSER was started for a result, and sends the
        // given result back to the activity.
        fun choose(resultCode: Int, data: Intent?) {
            assertTrue(chrome.onShowFileChooser(webView(activity), callback, null))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            shadowOf(activity).receiveResult(chooser, resultCode, data)
        }
        // A single data URI answers [first], a two-item ClipData answers [first, second], and a
        // cancel answers null.
        choose(Activity.RESULT_OK, Intent().setData(first))
        choose(Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", first).apply { addItem(ClipData.Item(second)) }
        })
        choose(Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf(first), results[0])
        assertArrayEquals(arrayOf(first, second), results[1])
        assertNull(results[2])
        results.clear()

        // With a camera, CAMERA is asked for first; a denial answers the page with null.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // With a camera present, the permission request comes before any chooser is started.
        assertTrue(chrome.onShowFileChooser(webView(activity), callback, null))
        // A denial answers the page with null and shows the permission-denied toast.
        answerPermission(activity, PackageManager.PERMISSION_DENIED)
        assertEquals(listOf<Array<Uri>?>(null), results)
        assertEquals(app.getString(R.string.file_upload_permission_denied), ShadowToast.getTextOfLatestToast())
        results.clear()

        // Granted, the chooser offers the camera, which writes its photo through the FileProvider.
        assertTrue(chrome.onShowFileChooser(webView(activity), callback, null))
        // Once granted, the chooser opens with exactly one extra intent, which is the camera
        // capture.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED)
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION")
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo's output URI must belong to the app's FileProvider authority.
        assertEquals("com.norrozo.app.fileprovider", output.authority)
    }

    /**
     * Checks that only CAMERA was requested, passes the answer to the activity through
     * onRequestPermissionsResult, and then runs the work it posted.
     */
    private fun answerPermission(activity: MainActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(android.Manifest.permission.CAMERA), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }
}
