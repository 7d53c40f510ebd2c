package app.constants;

/**
 * Video chat entry related keys
 */
public final class VideoChatEntryKeys {

    public static final VideoChatEntryKeys INSTANCE = new VideoChatEntryKeys();

    /**
     * Same text as ChannelKeys.getVideoChat, and different from the snake_case "video_chat" in
     * VideoChatKeys.
     */
    private static final String videoChat = "videoChat";

    private VideoChatEntryKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getVideoChat() {
        return videoChat;
    }

}
