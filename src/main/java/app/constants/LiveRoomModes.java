package app.constants;

/**
 * PascalCase mode names, so "liveroom" and "multihosts" do not match under equals.
 */
public final class LiveRoomModes {

    public static final LiveRoomModes INSTANCE = new LiveRoomModes();

    // live room modes
    private static final String liveRoom = "LiveRoom";

    private static final String multiHosts = "MultiHosts";

    private LiveRoomModes() {
    }

    public final String getMultiHosts() {
        return multiHosts;
    }

    public final String getLiveRoom() {
        return liveRoom;
    }

}
