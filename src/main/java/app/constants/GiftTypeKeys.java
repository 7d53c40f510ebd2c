package app.constants;

/**
 * Gift type keys
 */
public final class GiftTypeKeys {


    /**
     * Shared access object; each getter returns one fixed gift type string.
     */
    public static final GiftTypeKeys INSTANCE = new GiftTypeKeys();

    /**
     * "normal", "cp" and "follow" recur in UserTagKeys, RankKeys2 and LiveMessageKeys, so a bare
     * value does not identify its class.
     */
    private static final String normalType = "normal";
    private static final String luckyType = "lucky";
    private static final String vipType = "vip";
    private static final String followType = "follow";
    private static final String globalType = "global";
    private static final String stickerType = "sticker";
    /**
     * "lucky" and "newLucky" are separate keys, and an exact comparison against one never matches
     * the other.
     */
    private static final String newLuckyType = "newLucky";
    private static final String freeTicketType = "freeTicket";
    private static final String oneCoinType = "oneCoin";
    private static final String guardType = "guard";
    private static final String cpType = "cp";

    private GiftTypeKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getCpType() {
        return cpType;
    }
    public String getFollowType() {
        return followType;
    }
    public String getFreeTicketType() {
        return freeTicketType;
    }
    public String getGlobalType() {
        return globalType;
    }
    public String getGuardType() {
        return guardType;
    }
    public String getLuckyType() {
        return luckyType;
    }
    public String getNewLuckyType() {
        return newLuckyType;
    }
    public String getNormalType() {
        return normalType;
    }
    public String getOneCoinType() {
        return oneCoinType;
    }
    public String getStickerType() {
        return stickerType;
    }
    public String getVipType() {
        return vipType;
    }

}
