package app.constants;

/**
 * Blocked status Keys
 */
public final class BlockedStatusKeys {

    public static final BlockedStatusKeys INSTANCE = new BlockedStatusKeys();

    /**
     * This is the only value the class holds, so getBlockedStatus always returns "blocked".
     */
    private static final String blockedStatus = "blocked";


    private BlockedStatusKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBlockedStatus() {
        return blockedStatus;
    }

}
