package com.norrozo.app;

/**
 * Compile-time constants for the debug variant.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.norrozo.app";
    public static final String BUILD_TYPE = "debug";
    public static final String DEFAULT_URL = "https://transit-home.example";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
