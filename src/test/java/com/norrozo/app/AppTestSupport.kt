/*
 * Test harness shared by the Robolectric tests. startApp must run first in each test to clear
 * static singletons and set up Firebase. setOnline then changes the shadow ConnectivityManager so
 * the app's network callbacks fire. launch builds and resumes the activity from an intent, then
 * announces the current network again. The other helpers find views, the ViewModel and the
 * snackbar text, and build fake WebResourceRequests.
 */
package com.norrozo.app

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.norrozo.app.ui.main.MainActivity
import com.norrozo.app.viewmodel.MainViewModel
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * What Android does for the app before and while it runs, which Robolectric leaves out, and what
 * the tests read off the screen.
 */
object AppTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    private val connectivityManager get() = app.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Gives the app what a new process has before it starts: no library singleton holding an
     * earlier test's Application, and the manifest's FirebaseInitProvider created.
     */
    fun startApp() {
        // The AndroidViewModelFactory singleton keeps the Application it was created with.
        // Clearing it lets the next ViewModel get this test's Application.
        clearStatic(AndroidViewModelFactory::class.java.name, "sInstance")
        // The firebase-messaging store holders are cleared so the topic queue is read from this
        // test's SharedPreferences.
        clearStatic("com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference")
        clearStatic("com.google.firebase.messaging.FirebaseMessaging", "store")
        FirebaseApp.clearInstancesForTest()
        // Creating the provider under its manifest authority runs Firebase initialisation the way
        // a real app start would.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.norrozo.app.firebaseinitprovider")
    }

    /**
     * Sets the named static field to null through reflection, even when the field is private.
     */
    private fun clearStatic(className: String, field: String) =
        Class.forName(className).getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    /** Marks the network online (with internet) or offline, telling the registered callbacks. */
    fun setOnline(online: Boolean) {
        // The previous network is kept because going offline clears the active network, and that
        // network's capabilities must still be updated.
        val previous = connectivityManager.activeNetwork
        shadowOf(connectivityManager).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            ) else null
        )
        val capabilities = NetworkCapabilities.Builder().apply {
            if (online) addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }.build()
        // Setting the capabilities notifies the registered callbacks. When going offline,
        // activeNetwork is null, so the previous network gets capabilities without INTERNET.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork ?: previous, capabilities)
        // Runs the callbacks' posted work on the main looper before returning.
        idle()
    }

    /** The intent a launcher sends, resolved through the manifest's MAIN/LAUNCHER filter. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Starts the activity that [intent] names. Android tells a new default network callback of the
     * current network at once; Robolectric does not, so the current network is announced after.
     */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
        // The activity class comes from the intent's resolved component, so the manifest decides
        // what starts.
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        // setup() takes the activity through create, start, postCreate and resume.
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        // Setting the same capabilities again makes Robolectric call the callback the activity
        // just registered.
        connectivityManager.activeNetwork?.let { network ->
            shadowOf(connectivityManager).setNetworkCapabilities(network, connectivityManager.getNetworkCapabilities(network))
        }
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun webView(activity: MainActivity): WebView = activity.findViewById(R.id.webView)!!

    /**
     * ViewModelProvider on the activity returns the instance scoped to it, which is the same one
     * the activity uses.
     */
    fun viewModel(activity: MainActivity): MainViewModel = ViewModelProvider(activity)[MainViewModel::class.java]

    /** The text of the snackbar that the activity shows, or null. */
    fun snackbarText(activity: MainActivity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** A WebView request for [url], as the engine hands it to the WebViewClient. */
    fun request(url: String, mainFrame: Boolean = true): WebResourceRequest =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            when (method.name) {
                "getUrl" -> Uri.parse(url)
                "isForMainFrame" -> mainFrame
                else -> null
            }
        } as WebResourceRequest
}
