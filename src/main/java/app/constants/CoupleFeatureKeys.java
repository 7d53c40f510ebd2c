package app.constants;

/**
 * Getters read static fields, so every call returns the same shared value whichever instance is
 * used.
 */
public final class CoupleFeatureKeys {
    public static final CoupleFeatureKeys instance = new CoupleFeatureKeys();

    private CoupleFeatureKeys() {
    }

    /**
     * Values are camelCase and case-sensitive; "DisplayLogo" would not match getDisplayLogo()
     * under equals.
     */
    private static String displayLogo = "displayLogo";
    private static String rechargeToGirlReward = "rechargeToGirlReward";
    private static String unlockMoments = "unlockMoments";
    private static String freeTextChat = "freeTextChat";
    private static String coupleGift = "coupleGift";
    /**
     * The whole key is "cheapVideoCall24Hours"; the 24 is part of the text, not a parameter.
     */
    private static String cheapVideoCall24Hours = "cheapVideoCall24Hours";
    private static String coupleRide = "coupleRide";
    /**
     * coupleName and coupleAvatar differ from RewardTypeKeys' cpNickname and cpAvatar; the two
     * sets never match each other.
     */
    private static String coupleName = "coupleName";
    private static String coupleAvatar = "coupleAvatar";
    private static String onlineNotification = "onlineNotification";
    private static String coupleRank = "coupleRank";
    private static String aiCouplePhoto = "aiCouplePhoto";
    private static String coupleSpace = "coupleSpace";

    public final String getAiCouplePhoto() {
        return aiCouplePhoto;
    }

    public final String getCheapVideoCall24Hours() {
        return cheapVideoCall24Hours;
    }

    public final String getCoupleAvatar() {
        return coupleAvatar;
    }

    public final String getCoupleGift() {
        return coupleGift;
    }

    public final String getCoupleName() {
        return coupleName;
    }

    public final String getCoupleRank() {
        return coupleRank;
    }

    public final String getCoupleRide() {
        return coupleRide;
    }

    public final String getCoupleSpace() {
        return coupleSpace;
    }

    public final String getDisplayLogo() {
        return displayLogo;
    }

    public final String getFreeTextChat() {
        return freeTextChat;
    }

    public final String getOnlineNotification() {
        return onlineNotification;
    }

    public final String getRechargeToGirlReward() {
        return rechargeToGirlReward;
    }

    public final String getUnlockMoments() {
        return unlockMoments;
    }

    public static final int limit = 8;
}
