/*
 * Keeps a web page's load state, progress, navigation flags, current URL and search query as
 * LiveData for a UI. The UI forwards its page-load callbacks to this class. A repository supplies
 * the home URL, saves and returns the last URL, and provides a network status flow. That flow is
 * collected from construction until the view model is cleared. getUrlToLoad decides whether a
 * fresh start opens the last saved URL, the home URL or the bundled offline page.
 */
package com.norrozo.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrozo.app.data.model.WebPageState
import com.norrozo.app.data.repository.WebRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WebRepository(application)

    // Page state
    private val _pageState = MutableLiveData<WebPageState>(WebPageState.Idle)
    val pageState: LiveData<WebPageState> = _pageState

    // Network status
    private val _isConnected = MutableLiveData(repository.isConnected)
    val isConnected: LiveData<Boolean> = _isConnected

    // Load progress (0-100)
    private val _loadProgress = MutableLiveData(0)
    val loadProgress: LiveData<Int> = _loadProgress

    // Can go back
    private val _canGoBack = MutableLiveData(false)
    val canGoBack: LiveData<Boolean> = _canGoBack

    // Can go forward
    private val _canGoForward = MutableLiveData(false)
    val canGoForward: LiveData<Boolean> = _canGoForward

    // Current URL
    private val _currentUrl = MutableLiveData(repository.getHomeUrl())
    val currentUrl: LiveData<String> = _currentUrl

    // Search query
    private val _searchQuery = MutableLiveData("")
    val searchQuery: LiveData<String> = _searchQuery

    /**
     * Set on each disconnect, so the next reconnect resets the Offline state to Idle once.
     * Reconnect events with no disconnect before them leave the page state unchanged.
     */
    private var wasOffline = false
    private var networkJob: Job? = null

    init {
        observeNetwork()
    }

    private fun observeNetwork() {
        // Cancelling any earlier collection first keeps a single collector if this method runs
        // again.
        networkJob?.cancel()
        networkJob = repository.getNetworkStatus()
            .onEach { connected ->
                _isConnected.postValue(connected)
                if (!connected) {
                    wasOffline = true
                    _pageState.postValue(WebPageState.Offline)
                } else if (wasOffline) {
                    wasOffline = false
                    _pageState.postValue(WebPageState.Idle)
                }
            }
            .launchIn(viewModelScope)
    }

    fun getHomeUrl(): String = repository.getHomeUrl()

    fun onPageStarted(url: String?) {
        url?.let {
            _currentUrl.value = it
            // Bundled asset pages are not saved, so these callbacks never store the offline or
            // error page as the last URL to restore.
            if (!it.startsWith("file:///android_asset/")) {
                repository.saveLastUrl(it)
            }
        }
        // Loading starts with the last reported progress, for example 100 left over from a
        // finished page, until onProgressChanged replaces it.
        _pageState.value = WebPageState.Loading(_loadProgress.value ?: 0)
    }

    fun onProgressChanged(progress: Int) {
        _loadProgress.value = progress
        // Progress rewrites the state only while it is Loading, so a late progress event after
        // Loaded, Error or Offline does not bring Loading back.
        if (_pageState.value is WebPageState.Loading) {
            _pageState.value = WebPageState.Loading(progress)
        }
    }

    fun onPageFinished(url: String?, title: String?) {
        url?.let {
            _currentUrl.value = it
            if (!it.startsWith("file:///android_asset/")) {
                repository.saveLastUrl(it)
            }
        }
        // A null url becomes an empty string in the Loaded state.
        _pageState.value = WebPageState.Loaded(
            url = url ?: "",
            title = title
        )
        _loadProgress.value = 100
    }

    fun onReceivedError(errorCode: Int, description: String?) {
        // Only an explicit false counts as offline. A null value is treated like connected and
        // produces Error.
        if (_isConnected.value == false) {
            _pageState.value = WebPageState.Offline
        } else {
            _pageState.value = WebPageState.Error(errorCode, description)
        }
    }

    fun updateNavigationState(canBack: Boolean, canForward: Boolean) {
        _canGoBack.value = canBack
        _canGoForward.value = canForward
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun getOfflinePageUrl(): String = "file:///android_asset/offline.html"

    fun getErrorPageUrl(): String = "file:///android_asset/error.html"

    fun shouldLoadUrl(): Boolean {
        return repository.isConnected
    }

    fun getUrlToLoad(): String {
        return when {
            // For example, connected with a blank saved URL gives the home URL, while disconnected
            // gives the offline asset whatever was saved.
            repository.isConnected -> {
                val lastUrl = repository.getLastUrl()
                if (lastUrl.isNotBlank()) lastUrl else getHomeUrl()
            }
            else -> getOfflinePageUrl()
        }
    }

    override fun onCleared() {
        // Stops the network collection before the base class cleanup runs.
        networkJob?.cancel()
        super.onCleared()
    }
}
