/*
 * Runs the app once under Robolectric, going through the launcher intent. It prints the started
 * activity, the URL the WebView was told to load, whether the offline overlay is shown, and the
 * user agent. System properties steer the run: offline=true takes the network offline, and url is
 * passed as the deep-link extra.
 */
package com.norrozo.app

import android.view.View
import androidx.core.view.isVisible
import com.norrozo.app.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start command, not a test: starts the app in Robolectric as a phone's launcher would
 * and prints what the screen holds. `mvn -q test -Dtest=AppStart [-Durl=https://…] [-Doffline=true]`
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        AppTestSupport.startApp()
        // With no offline property, toBoolean() gives false, so the network is set online.
        AppTestSupport.setOnline(!System.getProperty("offline").toBoolean())
        val intent = AppTestSupport.launcherIntent()
        // A url property becomes the deep-link extra, as a notification or link would deliver it.
        System.getProperty("url")?.let { intent.putExtra(MainActivity.EXTRA_DEEP_LINK_URL, it) }

        val activity = AppTestSupport.launch(intent).get()
        val webView = AppTestSupport.webView(activity)
        println("Started: ${activity.componentName.className}")
        println("WebView URL: ${shadowOf(webView).lastLoadedUrl}")
        println("Offline overlay: ${if (activity.findViewById<View>(R.id.offlineOverlay)!!.isVisible) "shown" else "hidden"}")
        println("User agent: ${webView.settings.userAgentString}")
    }
}
