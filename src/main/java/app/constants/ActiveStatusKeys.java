/*
 * Keeps four activation status strings and a limit as constants; the getters are instance methods,
 * so they are reached through the single INSTANCE.
 */
package app.constants;

/**
 * Active status Keys
 */
public final class ActiveStatusKeys {

    public static final ActiveStatusKeys INSTANCE = new ActiveStatusKeys();

    /**
     * Public static final strings are compile-time constants, so callers compile their values in
     * and must be rebuilt when one changes.
     */
    public static final String usingStatus = "using";
    public static final String readyStatus = "ready";
    public static final String expiredStatus = "expired";
    public static final String needActiveStatus = "needActive";

    public static final int MAX_COUNT = 8;

    private ActiveStatusKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getExpiredStatus() {
        return expiredStatus;
    }
    public String getNeedActiveStatus() {
        return needActiveStatus;
    }
    public String getReadyStatus() {
        return readyStatus;
    }
    public String getUsingStatus() {
        return usingStatus;
    }

}
