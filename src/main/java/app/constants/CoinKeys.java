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
    private static final String coins = "coins";

    private static final String freeGift = "freeGift";

    public final String getCoins() {
        return coins;
    }

    public final String getFreeGift() {
        return freeGift;
    }

}
