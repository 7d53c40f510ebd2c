package app.constants;

/**
 * Reward item and related keys
 */
public final class RewardItemKeys {

    /**
     * Shared access object; all nine values are fixed String constants.
     */
    public static final RewardItemKeys INSTANCE = new RewardItemKeys();

    /**
     * PascalCase values, unlike the lowercase "ride" and "avatarFrame" in CoupleItemKeys. Matching
     * is case-sensitive.
     */
    private static final String coins = "Coins";
    /**
     * "Coins" and "GameCoins" are separate keys, and an exact comparison against one never matches
     * the other.
     */
    private static final String gameCoins = "GameCoins";
    private static final String ride = "Ride";
    private static final String freeGifts = "FreeGifts";
    private static final String extraCoinsCard = "ExtraCoinsCard";
    private static final String discountCallCard = "DiscountCallCard";
    private static final String flyMessage = "FlyMessage";
    private static final String mvpPlusCard = "MvpPlusCard";
    private static final String avatarFrame = "AvatarFrame";


    private RewardItemKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getAvatarFrame() {
        return avatarFrame;
    }
    public String getCoins() {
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
