/*
 * Checks that a page download reaches DownloadManager through the listener MainActivity installs
 * on its WebView. The title, MIME type, destination, User-Agent and Cookie headers must come from
 * the download call and from CookieManager, and a toast must confirm the start. An ftp URL must be
 * refused with a different toast while the request count stays at one.
 */
package com.norrozo.app

import android.app.DownloadManager
import android.util.Pair
import android.webkit.CookieManager
import com.norrozo.app.AppTestSupport.app
import com.norrozo.app.AppTestSupport.launch
import com.norrozo.app.AppTestSupport.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 9: a page's download goes to DownloadManager. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    @Test
    fun pageDownloadIsEnqueuedAndInvalidUrlRefused() {
        val activity = launch().get()
        // This is the listener MainActivity set on the WebView, read from the shadow.
        val listener = shadowOf(webView(activity)).downloadListener
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        val url = "https://transit-home.example/files/timetable"
        // The cookie is stored before the download so the request must carry it as a Cookie
        // header.
        CookieManager.getInstance().setCookie(url, "session=abc")

        // A 2048-byte PDF announced with a Content-Disposition that names the file.
        listener.onDownloadStart(url, "TestAgent/1.0", "attachment; filename=\"lines.pdf\"", "application/pdf", 2048)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        // The title is the file name guessed from Content-Disposition.
        assertEquals("lines.pdf", request.title)
        assertEquals("application/pdf", request.mimeType)
        // The destination path ends in that same guessed name.
        assertTrue(request.destination.toString().endsWith("/lines.pdf"))
        assertTrue(request.requestHeaders.contains(Pair("User-Agent", "TestAgent/1.0")))
        assertTrue(request.requestHeaders.contains(Pair("Cookie", "session=abc")))
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast())

        // ftp is neither http nor https, so nothing new is enqueued and the invalid-URL toast
        // shows.
        listener.onDownloadStart("ftp://transit-home.example/lines.pdf", "TestAgent/1.0", "", "application/pdf", 2048)
        assertEquals(1, downloads.requestCount)
        assertEquals(app.getString(R.string.download_invalid_url), ShadowToast.getTextOfLatestToast())
    }
}
