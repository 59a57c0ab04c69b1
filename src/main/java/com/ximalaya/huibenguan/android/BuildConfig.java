package com.ximalaya.huibenguan.android;

/**
 * The build's constants, which a Gradle build would generate; this Maven build ships the release type.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
