/*
 * Holds match and swipe mode strings with a mix of static and instance getters.
 */
package app.analytics;

/** Key strings. */
public final class MatchKeys {
    public static final MatchKeys INSTANCE = new MatchKeys();
    private MatchKeys() {}

    private static final String videoChatKey = "video_chat";
    private static final String videoCallKey = "video_call";
    /**
     * Uses snake_case ("video_match"), unlike the camelCase "videoMatch" in FeatureKeys, so the
     * two keys are not interchangeable.
     */
    private static final String videoMatchKey = "video_match";
    private static final String swipeCardKey = "swipe_card";
    private static final String swipeNewKey  = "swipe_new";

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    public final String getSwipeCard() {
        return swipeCardKey;
    }

    public final String getSwipeNew() {
        return swipeNewKey;
    }

    /**
     * Static, unlike the other getters in this class.
     */
    public static String getVideoCall() {
        return videoCallKey;
    }

    public final String getVideoMatch() {
        return videoMatchKey;
    }
}
