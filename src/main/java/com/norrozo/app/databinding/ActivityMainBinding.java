/*
 * Binds the main screen layout's views into typed fields so callers reach them without repeated
 * lookups. Either inflate overload inflates the layout, optionally adds it to the parent, and
 * hands the root to bind. bind looks up each required child by ID in a fixed order and stops at
 * the first one that is absent, throwing an exception that names its resource. When all six
 * children are found, they and the root go to the private constructor, and every field stays fixed
 * after that.
 */
package com.norrozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norrozo.app.R;

/**
 * View binding for {@code layout/activity_main.xml}.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * bind casts the inflated root to FrameLayout, so the layout's top-level view must be a
     * FrameLayout or a ClassCastException follows.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircularProgressIndicator customLoader;

    @NonNull
    public final FrameLayout offlineOverlay;

    @NonNull
    public final MaterialButton offlineRetryButton;

    @NonNull
    public final LinearProgressIndicator progressBar;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final WebView webView;

    private ActivityMainBinding(
            @NonNull FrameLayout rootView,
            @NonNull CircularProgressIndicator customLoader,
            @NonNull FrameLayout offlineOverlay,
            @NonNull MaterialButton offlineRetryButton,
            @NonNull LinearProgressIndicator progressBar,
            @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.customLoader = customLoader;
        this.offlineOverlay = offlineOverlay;
        this.offlineRetryButton = offlineRetryButton;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the inflated root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so attaching happens only through the explicit addView below.
        // If attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so the throw below can name the exact
        // missing view. For example, if swipeRefresh is absent, id holds R.id.swipeRefresh when
        // the block breaks.
        int id;
        // Any break out of this labeled block skips the return and falls through to the throw.
        missingId: {
            id = R.id.customLoader;
            CircularProgressIndicator customLoader = ViewBindings.findChildViewById(rootView, id);
            if (customLoader == null) {
                break missingId;
            }

            id = R.id.offlineOverlay;
            FrameLayout offlineOverlay = ViewBindings.findChildViewById(rootView, id);
            if (offlineOverlay == null) {
                break missingId;
            }

            id = R.id.offlineRetryButton;
            MaterialButton offlineRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (offlineRetryButton == null) {
                break missingId;
            }

            id = R.id.progressBar;
            LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityMainBinding(
                    (FrameLayout) rootView,
                    customLoader,
                    offlineOverlay,
                    offlineRetryButton,
                    progressBar,
                    swipeRefresh,
                    webView);
        }
        // getResourceName turns the stored integer ID into its resource name, so the message shows
        // a readable view name.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
