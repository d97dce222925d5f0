/*
 * Checks that the launcher intent brings MainActivity to the resumed state with its views, WebView
 * settings and system bar colours in place. Also checks that the splash layout inflates on its
 * own.
 */
package com.norrozo.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.norrozo.app.AppTestSupport.app
import com.norrozo.app.AppTestSupport.launch
import com.norrozo.app.AppTestSupport.webView
import com.norrozo.app.databinding.ActivitySplashBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 16: the launch, and the splash layout. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    @Test
    fun launcherIntentStartsConfiguredMainActivity() {
        val activity = launch().get()

        // launch() goes all the way through resume, so RESUMED is expected.
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        // The refresh layout, both loaders, the offline overlay and its retry button must all
        // exist.
        for (id in listOf(R.id.swipeRefresh, R.id.progressBar, R.id.customLoader, R.id.offlineOverlay, R.id.offlineRetryButton)) {
            assertNotNull(activity.findViewById(id))
        }
        val settings = webView(activity).settings
        assertTrue(settings.javaScriptEnabled)
        // The app appends its own token to the WebView's default user agent.
        assertTrue(settings.userAgentString.endsWith(" NorrozoApp/1.0"))
        assertEquals(ContextCompat.getColor(app, R.color.status_bar), activity.window.statusBarColor)
        assertEquals(ContextCompat.getColor(app, R.color.navigation_bar), activity.window.navigationBarColor)
    }

    @Test
    fun splashBindingInflatesItsViews() {
        // The app theme wraps the application context so the layout inflates with the theme's
        // attributes.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_Norrozo))
        val binding = ActivitySplashBinding.inflate(inflater)

        assertNotNull(binding.splashImage)
        assertNotNull(binding.loadingIndicator)
    }
}
