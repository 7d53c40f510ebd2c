/*
 * Holds event name strings for analytics. Most getters are static, but getMoment is an instance
 * method reached through the shared INSTANCE.
 */
package app.analytics;

/** Event name key constants. */
public final class EventKeys {
    public static final EventKeys INSTANCE = new EventKeys();

    private EventKeys() {}

    private static final String addBuyVipKey       = "add_buy_vip";
    private static final String rankVideoCallKey   = "rank_video_call";
    private static final String singinClickKey     = "singin_click";
    private static final String momentKey          = "moment";

    public static String getAddBuyVip() {
        return addBuyVipKey;
    }

    /**
     * Being an instance method, this must be called as EventKeys.INSTANCE.getMoment().
     */
    public final String getMoment() {
        return momentKey;
    }

    public static String getRankVideoCall() {
        return rankVideoCallKey;
    }

    public static String getSinginClick() {
        return singinClickKey;
    }

    /**
     * Returns a literal directly instead of a stored constant.
     */
    public static String squareVipSource() {
        return "square_vip";
    }
}
