package app.log;

/** Logging entry points; the log* calls are no-ops, the rest write to logcat above the set level. */
public abstract class Logger {

    /**
     * Callers still evaluate their arguments even though nothing is logged, so costly formatting
     * at call sites is wasted.
     */
    static public void logVerbose(String tag, String message, final Object... args) {
    }

    static public void logInfo(String tag, String message, final Object... args) {
    }

    static public void logError(String tag, Throwable throwable, String message, final Object... args) {
    }

    static public void logDebug(String tag, String message, final Object... args) {
    }

    /** android.util.Log priority below which nothing is written; 5 (WARN) keeps debug output out. */
    private static int level = android.util.Log.WARN;

    static public void setLevel(int priority) {
        level = priority;
    }

    static public void log(String tag, String message) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(tag, message);
        }
    }

    static public void debug(String tag, String message) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, message);
        }
    }

    static public void error(String tag, String message, Throwable throwable) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
