/*
 * Robolectric tests of how MainActivity reacts to connectivity. They check which URL loads at
 * launch: home, then the saved last URL, or the offline asset when offline. They also check the
 * overlay and snackbar when the network drops and returns, the retry button, and pull-to-refresh.
 * Network state is driven through AppTestSupport.setOnline. Page starts are simulated by calling
 * the installed WebViewClient directly, which saves the last URL.
 */
package com.norrozo.app

import android.view.View
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrozo.app.AppTestSupport.app
import com.norrozo.app.AppTestSupport.launch
import com.norrozo.app.AppTestSupport.setOnline
import com.norrozo.app.AppTestSupport.snackbarText
import com.norrozo.app.AppTestSupport.webView
import com.norrozo.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2, 5, 6 and 7: the initial URL, the network watch, the retry button and swipe refresh. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {

    private val pageUrl = "https://transit-home.example/lines"

    @Before
    fun setUp() = AppTestSupport.startApp()

    private fun overlay(activity: MainActivity): View = activity.findViewById(R.id.offlineOverlay)!!

    private fun lastLoadedUrl(activity: MainActivity): String? = shadowOf(webView(activity)).lastLoadedUrl

    /** A page start as the WebView reports it, which the app keeps as the last URL. */
    private fun visit(activity: MainActivity, url: String) =
        shadowOf(webView(activity)).webViewClient.onPageStarted(webView(activity), url, null)

    @Test
    fun initialUrlIsHomeThenLastUrlOnlineAndOfflinePageOffline() {
        setOnline(true)
        val first = launch()
        // No last URL is saved yet, so the home URL loads and the overlay stays hidden.
        assertEquals(BuildConfig.DEFAULT_URL, lastLoadedUrl(first.get()))
        assertFalse(overlay(first.get()).isVisible)
        visit(first.get(), pageUrl)
        // The first activity is torn down so the next launch is a fresh activity that still has
        // the saved URL.
        first.pause().stop().destroy()

        // The next online launch reloads the page visited before.
        assertEquals(pageUrl, lastLoadedUrl(launch().get()))

        setOnline(false)
        val offline = launch().get()
        // Offline, the bundled offline page loads instead and the overlay shows.
        assertEquals("file:///android_asset/offline.html", lastLoadedUrl(offline))
        assertTrue(overlay(offline).isVisible)
    }

    @Test
    fun networkLossShowsOverlayAndReconnectReloads() {
        setOnline(true)
        val activity = launch().get()

        // Losing the network while running shows the overlay.
        setOnline(false)
        assertTrue(overlay(activity).isVisible)

        visit(activity, pageUrl)
        // Reconnecting hides the overlay, shows the back-online snackbar and reloads the last
        // visited page.
        setOnline(true)
        assertFalse(overlay(activity).isVisible)
        assertEquals(app.getString(R.string.back_online), snackbarText(activity))
        assertEquals(pageUrl, lastLoadedUrl(activity))
    }

    @Test
    fun retryStaysOfflineWithSnackbarAndLoadsWhenOnline() {
        // There is no setOnline call here, and the test expects the default shadow network to
        // count as offline.
        val offline = launch().get()
        offline.findViewById<View>(R.id.offlineRetryButton)!!.performClick()
        AppTestSupport.idle()
        assertEquals(app.getString(R.string.still_offline), snackbarText(offline))
        assertTrue(overlay(offline).isVisible)

        setOnline(true)
        val online = launch().get()
        // Forced visible so that the retry can be seen hiding it.
        overlay(online).isVisible = true
        visit(online, pageUrl)
        // When online, retry hides the overlay and loads the last page.
        online.findViewById<View>(R.id.offlineRetryButton)!!.performClick()
        assertFalse(overlay(online).isVisible)
        assertEquals(pageUrl, lastLoadedUrl(online))
    }

    @Test
    fun swipeRefreshReloadsOnlineAndShowsOverlayOffline() {
        setOnline(true)
        val activity = launch().get()
        swipe(activity)
        // When online, a pull triggers exactly one reload.
        assertEquals(1, shadowOf(webView(activity)).reloadInvocations)

        setOnline(false)
        // Hidden first so that the swipe is what shows it.
        overlay(activity).isVisible = false
        swipe(activity)
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing)
        assertTrue(overlay(activity).isVisible)
        // When offline, refreshing stops, the overlay shows and no reload is added.
        assertEquals(1, shadowOf(webView(activity)).reloadInvocations)
    }

    /** Ends a pull as SwipeRefreshLayout does: refreshing on, then its listener told. */
    private fun swipe(activity: MainActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!
        layout.isRefreshing = true
        // The listener field is private, so it is read by reflection and then called the way a
        // finished pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
