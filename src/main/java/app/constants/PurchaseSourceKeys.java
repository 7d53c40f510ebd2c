/*
 * Names purchase sources as string keys. guard and banner are private instance fields, and the
 * rest are static.
 */
package app.constants;

public final class PurchaseSourceKeys {
    public static final PurchaseSourceKeys instance = new PurchaseSourceKeys();

    private PurchaseSourceKeys() {
    }

    /**
     * Case varies between keys: "Coins", "VIP", "Guard" and "IMProductWindow" start with a
     * capital, while "royalPass" does not. equals needs the exact text.
     */
    public static final String coins = "Coins";
    public static final String vip = "VIP";
    private final String guard = "Guard";
    public static final String royalPass = "royalPass";
    private static final String imProductWindow = "IMProductWindow";
    private final String banner = "banner";


    public static String getCoins() {
        return coins;
    }

    public final String getGuard() {
        return this.guard;
    }

    public static String getImProductWindow() {
        return imProductWindow;
    }

    public static String getRoyalPass() {
        return royalPass;
    }

    public static String getVip() {
        return vip;
    }

    /**
     * These four public constants have no getters and are read through the fields. unlockMoments
     * has the same text as CoupleFeatureKeys.unlockMoments.
     */
    public static final String unlockMoments = "unlockMoments";
    public static final String unlockVideo = "unlockVideo";
    public static final String privateVideo = "privateVideo";
    public static final String unlockProfileSecret = "unlockProfileSecret";
}
