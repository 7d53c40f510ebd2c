/*
 * Keeps channel type strings; videoChat is also returned by an instance getter reached through
 * INSTANCE.
 */
package app.constants;

/**
 * Channel related keys
 */
public final class ChannelKeys {

    public static final ChannelKeys INSTANCE = new ChannelKeys();

    public static final String videoChat = "videoChat";
    private static final String party = "party";
    private static final String rank = "rank";

    private ChannelKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getVideoChat() {
        return videoChat;
    }

    /**
     * Placed after the getter, yet as a compile-time constant its value does not depend on that
     * order.
     */
    public static final String defaultType = "default";
}
