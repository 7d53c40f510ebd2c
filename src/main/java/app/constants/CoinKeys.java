package app.constants;

public final class CoinKeys {

    private CoinKeys() {
    }

    /**
     * Declared after the constructor. The order does not matter, since the constructor sets
     * nothing.
     */
    public static final CoinKeys INSTANCE = new CoinKeys();

    // coin keys
    public static final String coins = "coins";

    public static final String freeGift = "freeGift";

    public static String getCoins() {
        return coins;
    }

    public static String getFreeGift() {
        return freeGift;
    }

    /** Free gifts cost no coins, so they can't be cancelled for a refund. */
    public static String getNoCancelCostType() {
        return freeGift;
    }
}
