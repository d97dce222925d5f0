/*
 * Binds the splash layout's loading indicator and image into typed fields. Inflation always routes
 * through bind, which checks loadingIndicator and then splashImage and throws on the first one it
 * cannot find. The root must be a FrameLayout for the cast in bind to succeed.
 */
package com.norrozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norrozo.app.R;

/**
 * View binding for {@code layout/activity_splash.xml}.
 */
public final class ActivitySplashBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircularProgressIndicator loadingIndicator;

    @NonNull
    public final ImageView splashImage;

    private ActivitySplashBinding(
            @NonNull FrameLayout rootView,
            @NonNull CircularProgressIndicator loadingIndicator,
            @NonNull ImageView splashImage) {
        this.rootView = rootView;
        this.loadingIndicator = loadingIndicator;
        this.splashImage = splashImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, and then adds the root to parent only when asked. A null
        // parent together with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // Tracks the ID currently being looked up, so that a failed lookup reports that exact
        // view.
        int id;
        missingId: {
            id = R.id.loadingIndicator;
            CircularProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.splashImage;
            ImageView splashImage = ViewBindings.findChildViewById(rootView, id);
            if (splashImage == null) {
                break missingId;
            }

            // Reached only when both lookups returned non-null views.
            return new ActivitySplashBinding((FrameLayout) rootView, loadingIndicator, splashImage);
        }
        // The message ends with the resource name of the first view that was missing.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
