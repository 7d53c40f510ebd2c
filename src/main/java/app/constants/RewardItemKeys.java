/*
 * Keeps reward item type strings in capitalized camel case as public constants, with getters that
 * are instance methods except getCoins, which is static.
 */
package app.constants;

/**
 * Reward item and related keys
 */
public final class RewardItemKeys {

    public static final RewardItemKeys INSTANCE = new RewardItemKeys();

    /**
     * endsWith on Coins also matches GameCoins, so only equals separates them.
     */
    public static final String coins = "Coins";
    public static final String gameCoins = "GameCoins";
    /**
     * Ride differs in case from CoupleItemKeys.ride, so equals between them fails;
     * equalsIgnoreCase would match.
     */
    public static final String ride = "Ride";
    public static final String freeGifts = "FreeGifts";
    public static final String extraCoinsCard = "ExtraCoinsCard";
    public static final String discountCallCard = "DiscountCallCard";
    public static final String flyMessage = "FlyMessage";
    public static final String mvpPlusCard = "MvpPlusCard";
    /**
     * Same for AvatarFrame against CoupleItemKeys.avatarFrame.
     */
    public static final String avatarFrame = "AvatarFrame";


    private RewardItemKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getAvatarFrame() {
        return avatarFrame;
    }
    /**
     * Static, so callable as RewardItemKeys.getCoins() without INSTANCE.
     */
    public static String getCoins() {
        return coins;
    }
    public String getDiscountCallCard() {
        return discountCallCard;
    }
    public String getExtraCoinsCard() {
        return extraCoinsCard;
    }
    public String getFlyMessage() {
        return flyMessage;
    }
    public String getFreeGifts() {
        return freeGifts;
    }
    public String getGameCoins() {
        return gameCoins;
    }
    public String getMvpPlusCard() {
        return mvpPlusCard;
    }
    public String getRide() {
        return ride;
    }

}
