package app.constants;

/**
 * Video chat related keys
 */
public final class VideoChatKeys {

    public static final VideoChatKeys INSTANCE = new VideoChatKeys();

    private static final String videoChatKey = "video_chat";
    private static final String videoCallKey = "video_call";
    /**
     * "matchX" is also what PageKeys.getMatchX returns, so the bare string cannot tell which class
     * supplied it.
     */
    private static final String matchXKey = "matchX";
    /**
     * Same text as the "other" value in CountModeKeys.
     */
    private static final String otherKey = "other";

    private VideoChatKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getMatchXKey() {
        return matchXKey;
    }
    public String getOtherKey() {
        return otherKey;
    }
    public String getVideoCallKey() {
        return videoCallKey;
    }
    public String getVideoChatKey() {
        return videoChatKey;
    }

}
