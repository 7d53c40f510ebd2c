/*
 * Keeps couple item strings and a limit, all readable through static getters without INSTANCE.
 */
package app.constants;

/**
 * Couple item and related keys
 */
public final class CoupleItemKeys {

    public static final CoupleItemKeys INSTANCE = new CoupleItemKeys();

    public static final String ride = "ride";
    public static final String avatarFrame = "avatarFrame";
    public static final String couple = "couple";
    /**
     * cpNickname and cpAvatar carry the same text as the fields of that name in GiftKeys, so they
     * compare equal.
     */
    public static final String cpNickname = "cpNickname";
    public static final String cpAvatar = "cpAvatar";

    /**
     * Independent of the MAX_COUNT fields of equal value in other classes here.
     */
    public static final int MAX_COUNT = 8;

    private CoupleItemKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getAvatarFrame() {
        return avatarFrame;
    }
    public static String getCouple() {
        return couple;
    }
    public static String getCpAvatar() {
        return cpAvatar;
    }
    public static String getCpNickname() {
        return cpNickname;
    }
    public static String getRide() {
        return ride;
    }

}
