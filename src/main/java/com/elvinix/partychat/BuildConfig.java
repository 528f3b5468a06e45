package com.elvinix.partychat;

/** The build constants the code reads (the Android Gradle plugin would generate this class). */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
