/*
 * Keeps the gift type strings as public constants with getters, mixing static and instance
 * methods, plus one type returned by a method alone.
 */
package app.constants;

/**
 * Gift type keys
 */
public final class GiftTypeKeys {


    public static final GiftTypeKeys INSTANCE = new GiftTypeKeys();

    /**
     * Each type has a distinct value, so a type string maps back to at most one field by equals.
     */
    public static final String normalType = "normal";
    public static final String luckyType = "lucky";
    public static final String vipType = "vip";
    public static final String followType = "follow";
    public static final String globalType = "global";
    public static final String stickerType = "sticker";
    public static final String newLuckyType = "newLucky";
    public static final String freeTicketType = "freeTicket";
    public static final String oneCoinType = "oneCoin";
    public static final String guardType = "guard";
    public static final String cpType = "cp";

    private GiftTypeKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getCpType() {
        return cpType;
    }
    /**
     * getFollowType is an instance method while getCpType is static, so the call form differs
     * between neighbouring getters.
     */
    public String getFollowType() {
        return followType;
    }
    public String getFreeTicketType() {
        return freeTicketType;
    }
    public String getGlobalType() {
        return globalType;
    }
    public static String getGuardType() {
        return guardType;
    }
    public static String getLuckyType() {
        return luckyType;
    }
    public static String getNewLuckyType() {
        return newLuckyType;
    }
    public static String getNormalType() {
        return normalType;
    }
    public String getOneCoinType() {
        return oneCoinType;
    }
    public String getStickerType() {
        return stickerType;
    }
    public static String getVipType() {
        return vipType;
    }

    /**
     * Has no backing field, so unlike the fields above it is not a constant expression and cannot
     * be a switch case label.
     */
    public static String getWhiteBgMp4Type() {
        return "whiteBgMp4";
    }
}
