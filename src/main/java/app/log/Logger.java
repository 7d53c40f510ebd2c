package app.log;

/** Logging entry points; every call is a no-op. */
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
}
