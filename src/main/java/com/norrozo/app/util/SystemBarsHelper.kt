/*
 * Sets the window's status bar and navigation bar colours from the app's colour resources. Pass
 * the activity whose window should change.
 */
package com.norrozo.app.util

import android.app.Activity
import androidx.core.content.ContextCompat
import com.norrozo.app.R

/**
 * Colours the system bars with the app's colours.
 */
object SystemBarsHelper {

    /** Called in onCreate before the layout is inflated. */
    fun configure(activity: Activity) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.status_bar)
        activity.window.navigationBarColor = ContextCompat.getColor(activity, R.color.navigation_bar)
    }
}
