/*
 * Names live room modes in PascalCase; getMultiHosts and partyMode are static, getLiveRoom needs
 * INSTANCE, and partyMode returns a literal rather than a field.
 */
package app.constants;

public final class LiveRoomModes {

    public static final LiveRoomModes INSTANCE = new LiveRoomModes();

    // live room modes
    public static final String liveRoom = "LiveRoom";

    public static final String multiHosts = "MultiHosts";

    private LiveRoomModes() {
    }

    public static String getMultiHosts() {
        return multiHosts;
    }

    public final String getLiveRoom() {
        return liveRoom;
    }

    public static String partyMode() {
        return "Party";
    }
}
