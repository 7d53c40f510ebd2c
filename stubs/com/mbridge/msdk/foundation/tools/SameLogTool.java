// Stand-in for Mintegral's log helper SameLogTool (the Mintegral ad SDK isn't served here): writes to
// the Android log.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class SameLogTool {
    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
