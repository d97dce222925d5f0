/*
 * Robolectric tests that drive MainActivity through AppTestSupport. They cover deep-link extras at
 * launch and through a new intent, and the back button stepping through WebView history before
 * finishing. They also cover the notification-permission request, the push-topic subscription
 * queued by firebase-messaging, and restoring WebView history on recreation instead of reloading.
 * Each test starts from startApp so no singleton from an earlier test leaks in. URLs are read back
 * as the shadow WebView's last loadUrl.
 */
package com.norrozo.app

import android.Manifest
import android.content.Intent
import com.norrozo.app.AppTestSupport.app
import com.norrozo.app.AppTestSupport.launch
import com.norrozo.app.AppTestSupport.launcherIntent
import com.norrozo.app.AppTestSupport.setOnline
import com.norrozo.app.AppTestSupport.webView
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

/** Jobs 11 to 15: deep links, back, notification permission, push topic and rotation. */
@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    /**
     * Null means this activity instance never called loadUrl on its WebView.
     */
    private fun lastLoadedUrl(activity: MainActivity): String? = shadowOf(webView(activity)).lastLoadedUrl

    @Test
    fun deepLinkLoadsWebUrlsAndIgnoresOthers() {
        setOnline(true)
        val extra = MainActivity.EXTRA_DEEP_LINK_URL
        // A deep link given at launch replaces the start URL.
        val controller = launch(launcherIntent().putExtra(extra, "https://example.org/a"))
        assertEquals("https://example.org/a", lastLoadedUrl(controller.get()))

        // A second intent delivered to the running activity loads its link as well.
        controller.newIntent(Intent().putExtra(extra, "https://example.org/b"))
        assertEquals("https://example.org/b", lastLoadedUrl(controller.get()))

        // A blank string, a javascript URL and an https URL without a host must all be dropped, so
        // the last loaded URL stays at b.
        for (ignored in listOf(" ", "javascript:alert(1)", "https://")) {
            controller.newIntent(Intent().putExtra(extra, ignored))
        }
        assertEquals("https://example.org/b", lastLoadedUrl(controller.get()))
    }

    @Test
    fun backGoesBackInHistoryThenFinishes() {
        val activity = launch().get()
        // Two history entries give exactly one step back.
        shadowOf(webView(activity)).pushEntryToHistory("https://transit-home.example/")
        shadowOf(webView(activity)).pushEntryToHistory("https://transit-home.example/lines")

        // The first press makes the WebView go back once, and the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView(activity)).goBackInvocations)
        assertFalse(activity.isFinishing)

        // The second press must finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionIsAskedUnlessGranted() {
        // On a fresh app the permission is not granted, so the launch requests exactly
        // POST_NOTIFICATIONS.
        val asked = launch().get()
        assertArrayEquals(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(asked).lastRequestedPermission.requestedPermissions
        )

        // Once the permission is granted, a new launch requests nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }

    @Test
    fun pushTopicIsSubscribedAtStart() {
        launch()
        // firebase-messaging queues the subscription in its own store, then syncs it in the background.
        val store = app.getSharedPreferences("com.google.android.gms.appid", 0)
        // Polls for up to 10 seconds, idling the main looper every 50 ms so the queued work gets a
        // chance to run.
        val deadline = System.currentTimeMillis() + 10_000
        // Passes once the queue string contains the S!norrozo_all entry.
        while (store.getString("topic_operation_queue", "")?.contains("S!norrozo_all") != true) {
            assertTrue("norrozo_all was not subscribed", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            AppTestSupport.idle()
        }
    }

    @Test
    fun rotationRestoresWebViewStateWithoutReload() {
        setOnline(true)
        val controller = launch()
        // A plain online launch loads the home URL.
        assertEquals(BuildConfig.DEFAULT_URL, lastLoadedUrl(controller.get()))

        // Recreation must restore state rather than load again, so the new WebView has no loadUrl
        // call at all.
        controller.recreate()
        assertNull(lastLoadedUrl(controller.get()))

        shadowOf(webView(controller.get())).pushEntryToHistory("https://transit-home.example/")
        shadowOf(webView(controller.get())).pushEntryToHistory("https://transit-home.example/lines")
        // After recreation with two history entries, both must be kept, with the later one still
        // current.
        controller.recreate()
        val history = webView(controller.get()).copyBackForwardList()
        assertEquals(2, history.size)
        assertEquals("https://transit-home.example/lines", history.currentItem!!.url)
    }
}
