/*
 * Checks that a download URL is a web URL, then builds a DownloadManager request that carries the
 * page's user agent and cookies. The request is enqueued into the public Downloads folder and
 * shows a notification when done. A URL that is not http or https gets a toast instead.
 */
package com.norrozo.app.util

import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import com.norrozo.app.R

/**
 * Hands the WebView's downloads to the system DownloadManager.
 */
class DownloadHelper(private val activity: Activity) {

    fun enqueueDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        // Only http and https pass this check; ftp, data or blob URLs stop here with a toast, and
        // nothing is enqueued.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            Toast.makeText(activity, R.string.download_invalid_url, Toast.LENGTH_SHORT).show()
            return
        }

        // The name comes from Content-Disposition first. For example, attachment;
        // filename="lines.pdf" gives lines.pdf, and that name serves as both the notification
        // title and the saved file name.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setMimeType(mimeType)
            addRequestHeader("User-Agent", userAgent)
            // The page's session cookies, so downloads behind a login work too.
            CookieManager.getInstance().getCookie(url)?.let { addRequestHeader("Cookie", it) }
            setTitle(fileName)
            setDescription(activity.getString(R.string.download_description))
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file is saved under the shared Downloads directory with the guessed name.
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        activity.getSystemService(DownloadManager::class.java)?.enqueue(request)
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show()
    }
}
