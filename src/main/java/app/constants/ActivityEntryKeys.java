package app.constants;

/**
 * Activity entry related keys
 */
public final class ActivityEntryKeys {

    public static final ActivityEntryKeys INSTANCE = new ActivityEntryKeys();

    private static final String aloneActivity = "aloneActivity";
    /**
     * "roomLive" is also what HomeRoomKeys.getRoomLive returns, so both classes share the same
     * string.
     */
    private static final String roomLive = "roomLive";


    private ActivityEntryKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getAloneActivity() {
        return aloneActivity;
    }
    public String getRoomLive() {
        return roomLive;
    }

}
