package app.constants;

/**
 * Task key strings. "luckyWheel" equals the FeatureKeys value, but each class holds its own field.
 */
public final class TaskKeys {

    public static final TaskKeys INSTANCE = new TaskKeys();

    // task keys
    private static final String rateUs = "rateUs";

    private static final String signIn = "signIn";

    private static final int maxTasks = 6;

    private static final String luckyWheel = "luckyWheel";

    private TaskKeys() {
    }

    public final String getRateUs() {
        return rateUs;
    }

    public final String getSignIn() {
        return signIn;
    }

    public final String getLuckyWheel() {
        return luckyWheel;
    }

}
