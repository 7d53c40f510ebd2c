package app.constants;

public final class RewardTypes {

    public static final RewardTypes INSTANCE = new RewardTypes();

    // reward types
    private static final String coin = "coin";

    private static final String extraCoinCard = "extraCoinCard";

    private static final String discountCard = "discountCard";

    private static final String freeCard = "freeCard";

    private static final String freeGift = "freeGift";

    /**
     * This one is camelCase, while EventKeys uses "avatar_frame". The two strings are not equal.
     */
    private static final String avatarFrame = "avatarFrame";

    private static final String ride = "ride";

    private RewardTypes() {
    }

    public final String getCoin() {
        return coin;
    }

    public final String getAvatarFrame() {
        return avatarFrame;
    }

    public final String getRide() {
        return ride;
    }

}
