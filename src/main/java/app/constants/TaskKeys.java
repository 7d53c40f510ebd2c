/*
 * Names task keys with getters; getLuckyWheel needs INSTANCE, while lottery returns the same
 * luckyWheel value statically.
 */
package app.constants;

public final class TaskKeys {

    public static final TaskKeys INSTANCE = new TaskKeys();

    // task keys
    public static final String rateUs = "rateUs";

    public static final String signIn = "signIn";

    private static final int maxTasks = 6;

    public static final String luckyWheel = "luckyWheel";

    private TaskKeys() {
    }

    public static String getRateUs() {
        return rateUs;
    }

    public static String getSignIn() {
        return signIn;
    }

    public final String getLuckyWheel() {
        return luckyWheel;
    }

    /**
     * Returns luckyWheel, not a separate "lottery" string, so both calls yield "luckyWheel", the
     * same text as FeatureKeys.luckyWheel.
     */
    public static String lottery() {
        return luckyWheel;
    }
}
