package com.brasabex.video.live;

/**
 * Build constants of the live module, which the Android build would generate; this build makes a
 * release build, so the debug-only paths stay off.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
