package app.constants;

/**
 * Couple item and related keys
 */
public final class CoupleItemKeys {

    public static final CoupleItemKeys INSTANCE = new CoupleItemKeys();

    /**
     * Not final, so getters read these at call time. "cpNickname" and "cpAvatar" also appear in
     * GiftKeys.
     */
    private static String ride = "ride";
    private static String avatarFrame = "avatarFrame";
    private static String couple = "couple";
    private static String cpNickname = "cpNickname";
    private static String cpAvatar = "cpAvatar";

    /**
     * Inlined into other classes at compile time as 8.
     */
    public static final int MAX_COUNT = 8;

    private CoupleItemKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getAvatarFrame() {
        return avatarFrame;
    }
    public String getCouple() {
        return couple;
    }
    public String getCpAvatar() {
        return cpAvatar;
    }
    public String getCpNickname() {
        return cpNickname;
    }
    public String getRide() {
        return ride;
    }

}
