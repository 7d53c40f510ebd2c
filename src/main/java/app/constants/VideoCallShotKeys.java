/*
 * Keeps two video call shot strings, each returned by an instance getter on INSTANCE;
 * userLiveConnect is reachable only that way.
 */
package app.constants;

/**
 * Video call shot keys
 */
public final class VideoCallShotKeys {

    public static final VideoCallShotKeys INSTANCE = new VideoCallShotKeys();

    /**
     * Public, so it can also be read directly as a field.
     */
    public static final String videoCallShot = "videoCallShot";
    private static final String userLiveConnect = "userLiveConnect";

    private VideoCallShotKeys() {
        // no instances besides INSTANCE
    }


    /*
     *  Getter
     */
    public String getUserLiveConnect() {
        return userLiveConnect;
    }
    public String getVideoCallShot() {
        return videoCallShot;
    }

}
