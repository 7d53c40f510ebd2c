/*
 * Keeps video chat key strings in snake case and camel case; getVideoCallKey and getVideoChatKey
 * are static, the other two getters are instance methods.
 */
package app.constants;

/**
 * Video chat related keys
 */
public final class VideoChatKeys {

    public static final VideoChatKeys INSTANCE = new VideoChatKeys();

    /**
     * Private, so getVideoChatKey is the only access.
     */
    private static final String videoChatKey = "video_chat";
    public static final String videoCallKey = "video_call";
    /**
     * Same text as PageKeys.matchX.
     */
    public static final String matchXKey = "matchX";
    public static final String otherKey = "other";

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
    public static String getVideoCallKey() {
        return videoCallKey;
    }
    public static String getVideoChatKey() {
        return videoChatKey;
    }

}
