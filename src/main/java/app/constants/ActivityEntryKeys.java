/*
 * Keeps two activity entry strings; both getters are static, so callers need not go through
 * INSTANCE.
 */
package app.constants;

/**
 * Activity entry related keys
 */
public final class ActivityEntryKeys {

    public static final ActivityEntryKeys INSTANCE = new ActivityEntryKeys();

    private static final String aloneActivity = "aloneActivity";
    /**
     * Equals the roomLive value in HomeRoomKeys, so equals cannot tell the two sources apart.
     */
    public static final String roomLive = "roomLive";


    private ActivityEntryKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getAloneActivity() {
        return aloneActivity;
    }
    public static String getRoomLive() {
        return roomLive;
    }

}
