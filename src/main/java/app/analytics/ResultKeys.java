/*
 * Holds outcome strings, all reached through static getters.
 */
package app.analytics;

/** Outcome key constants. */
public final class ResultKeys {
    public static final ResultKeys INSTANCE = new ResultKeys();
    private ResultKeys() {}

    private static final String successKey = "success";
    /**
     * "failed" and "fail" are distinct values; pick the one the receiving event expects.
     */
    private static final String failedKey  = "failed";
    private static final String failKey    = "fail";
    private static final String cancelKey  = "cancel";

    public static String getCancel() {
        return cancelKey;
    }

    public static String getFail() {
        return failKey;
    }

    public static String getFailed() {
        return failedKey;
    }

    public static String getSuccess() {
        return successKey;
    }
}
