package app.constants;

/**
 * Active status Keys
 */
public final class ActiveStatusKeys {

    public static final ActiveStatusKeys INSTANCE = new ActiveStatusKeys();

    /**
     * Not final, so getters return the current field value. "ready" is also the ready value in
     * TaskStatusKeys.
     */
    private static String usingStatus = "using";
    private static String readyStatus = "ready";
    private static String expiredStatus = "expired";
    private static String needActiveStatus = "needActive";

    /**
     * A compile-time constant inlined into callers as 8, so changing it means recompiling them.
     */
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
