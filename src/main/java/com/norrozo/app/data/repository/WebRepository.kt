/*
 * Supplies the URL to start with and reports connectivity, both on demand and as a stream. The URL
 * side pairs the build-time home URL with a last URL kept in private SharedPreferences. The
 * connectivity side asks ConnectivityManager whether the active network has the internet
 * capability. getNetworkStatus wraps a default-network callback in a Flow that emits the current
 * value first, then each distinct change.
 */
package com.norrozo.app.data.repository

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.norrozo.app.BuildConfig
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Source of the URLs to load and of the device's connectivity.
 */
class WebRepository(application: Application) {

    private val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val connectivityManager = application.getSystemService(ConnectivityManager::class.java)

    /** Whether the active network has internet, asked of ConnectivityManager each time. */
    val isConnected: Boolean
        get() {
            // A missing ConnectivityManager service counts as offline, and so does having no
            // active network.
            val manager = connectivityManager ?: return false
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

    fun getHomeUrl(): String = BuildConfig.DEFAULT_URL

    /** The last visited URL, or "" when none was saved. */
    fun getLastUrl(): String = prefs.getString(KEY_LAST_URL, "") ?: ""

    fun saveLastUrl(url: String) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later getLastUrl on the same preferences already sees the new value.
        prefs.edit().putString(KEY_LAST_URL, url).apply()
    }

    /**
     * The connectivity as it changes: the current state first, then each change without repeats.
     * The network callback is unregistered when collection stops.
     */
    fun getNetworkStatus(): Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // A new default network is checked again through isConnected rather than assumed
                // online, because it may lack internet.
                trySend(isConnected)
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // The internet flag is reported straight from the new capabilities, so a default
                // network that loses internet emits false.
                trySend(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            // The default network is gone; a new one, if any, is reported through onAvailable.
            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        // The current state is sent before registering, so collectors get a value even if no
        // callback ever fires. If the first callback repeats that value, distinctUntilChanged
        // drops it.
        trySend(isConnected)
        connectivityManager?.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager?.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    private companion object {
        const val PREFS_NAME = "norrozo_prefs"
        const val KEY_LAST_URL = "last_url"
    }
}
