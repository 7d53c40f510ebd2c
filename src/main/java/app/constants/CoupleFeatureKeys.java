/*
 * Names couple feature keys as public string constants whose text matches the field name, with a
 * getter for each. Most getters are final instance methods reached through
 * CoupleFeatureKeys.instance. getCoupleAvatar and getCoupleName are static and need no instance.
 */
package app.constants;

public final class CoupleFeatureKeys {
    public static final CoupleFeatureKeys instance = new CoupleFeatureKeys();

    private CoupleFeatureKeys() {
    }

    /**
     * These are compile-time String constants, so javac copies their text into any class that
     * reads the field directly. Changing a value therefore only takes effect in callers that are
     * recompiled.
     */
    public static final String displayLogo = "displayLogo";
    public static final String rechargeToGirlReward = "rechargeToGirlReward";
    /**
     * Has the same text as PurchaseSourceKeys.unlockMoments, so an equals comparison cannot tell
     * the two apart.
     */
    public static final String unlockMoments = "unlockMoments";
    public static final String freeTextChat = "freeTextChat";
    public static final String coupleGift = "coupleGift";
    public static final String cheapVideoCall24Hours = "cheapVideoCall24Hours";
    public static final String coupleRide = "coupleRide";
    public static final String coupleName = "coupleName";
    public static final String coupleAvatar = "coupleAvatar";
    public static final String onlineNotification = "onlineNotification";
    public static final String coupleRank = "coupleRank";
    public static final String aiCouplePhoto = "aiCouplePhoto";
    public static final String coupleSpace = "coupleSpace";

    public final String getAiCouplePhoto() {
        return aiCouplePhoto;
    }

    public final String getCheapVideoCall24Hours() {
        return cheapVideoCall24Hours;
    }

    public static String getCoupleAvatar() {
        return coupleAvatar;
    }

    public final String getCoupleGift() {
        return coupleGift;
    }

    public static String getCoupleName() {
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

    /**
     * A compile-time int constant that callers get inlined. FrequencyKeys, LiveRoomMessageKeys,
     * PayModeKeys and RewardTypeKeys declare the same name with the same value.
     */
    public static final int limit = 8;
}
