package app.constants;

/**
 * Provides some home and room live variables
 */
public final class HomeRoomKeys {

    public static final HomeRoomKeys INSTANCE = new HomeRoomKeys();

    public static final String home = "home";
    /**
     * Same text as ActivityEntryKeys.getRoomLive, so a string comparison cannot tell them apart.
     */
    private static final String roomLive = "roomLive";


    private HomeRoomKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getHome() {
        return home;
    }
    public static String getRoomLive() {
        return roomLive;
    }

}
