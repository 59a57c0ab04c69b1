package com.ximalaya.ting.android.opensdk.model;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ximalaya.ting.android.opensdk.model";
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_BUNDLE_FRAMEWORK = true;
    public static final boolean IS_BUNDLE_DEV_MODE = false;
    public static final boolean IS_DEBUG = true;
}
