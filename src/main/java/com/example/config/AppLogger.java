/*
 * Wraps android.util.Log so that each level, with or without a Throwable, writes only while
 * PrefKeys.settings.isLogEnabled() returns true. The flag is read again on every call, so
 * switching it takes effect at once. When logging is off, each method returns 0 without calling
 * Log; otherwise it returns Log's own result.
 */
package com.example.config;

import android.util.Log;

import app.constants.PrefKeys;

/**
 * Abstract and all-static, so callers use AppLogger.debug(...) and never create an instance.
 */
public abstract class AppLogger {
    public static int debug(String tag, String message) {
        // Arguments are evaluated before this check, so a caller's string concatenation still runs
        // while logging is off.
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.d(tag, message);
    }

    public static int error(String tag, String message) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.e(tag, message);
    }

    public static int debugWithThrowable(String tag, String message, Throwable throwable) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.d(tag, message, throwable);
    }

    public static int errorWithThrowable(String tag, String message, Throwable throwable) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.e(tag, message, throwable);
    }

    public static int warn(String tag, String message) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.w(tag, message);
    }

    public static int info(String tag, String message) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.i(tag, message);
    }

    public static int infoWithThrowable(String tag, String message, Throwable throwable) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.i(tag, message, throwable);
    }

    public static int warnWithThrowable(String tag, String message, Throwable throwable) {
        if (!PrefKeys.settings.isLogEnabled()) {
            return 0;
        }
        return Log.w(tag, message, throwable);
    }
}
