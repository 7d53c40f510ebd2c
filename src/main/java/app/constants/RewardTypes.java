/*
 * Names reward types; coin has an INSTANCE getter, while avatarFrame and ride have static getters.
 */
package app.constants;

public final class RewardTypes {

    public static final RewardTypes INSTANCE = new RewardTypes();

    // reward types
    public static final String coin = "coin";

    private static final String extraCoinCard = "extraCoinCard";

    private static final String discountCard = "discountCard";

    private static final String freeCard = "freeCard";

    /**
     * Same text as CoinKeys.freeGift.
     */
    private static final String freeGift = "freeGift";

    /**
     * "avatarFrame" is camelCase, while EventKeys.avatarFrame is "avatar_frame", so the two never
     * compare equal.
     */
    public static final String avatarFrame = "avatarFrame";

    public static final String ride = "ride";

    private RewardTypes() {
    }

    public final String getCoin() {
        return coin;
    }

    public static String getAvatarFrame() {
        return avatarFrame;
    }

    public static String getRide() {
        return ride;
    }

}
