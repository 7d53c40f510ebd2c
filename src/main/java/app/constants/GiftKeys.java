/*
 * Keeps gift related strings; all three getters are instance methods on INSTANCE, and gift is
 * reachable only that way.
 */
package app.constants;

/**
 * Gift Keys
 */
public final class GiftKeys {

    public static final GiftKeys INSTANCE = new GiftKeys();

    private static final String gift = "gift";
    /**
     * Same values as the cp fields in CoupleItemKeys.
     */
    public static final String cpNickname = "cpNickname";
    public static final String cpAvatar = "cpAvatar";


    private GiftKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getCpAvatar() {
        return cpAvatar;
    }
    public String getCpNickname() {
        return cpNickname;
    }
    public String getGift() {
        return gift;
    }

}
