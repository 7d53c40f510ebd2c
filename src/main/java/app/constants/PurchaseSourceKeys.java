package app.constants;

public final class PurchaseSourceKeys {
    public static final PurchaseSourceKeys instance = new PurchaseSourceKeys();

    private PurchaseSourceKeys() {
    }

    /**
     * Casing varies by key: "Coins", "VIP" and "Guard" are capitalized and "royalPass" is
     * camelCase; send each exactly as stored.
     */
    private final String coins = "Coins";
    private final String vip = "VIP";
    /**
     * "Guard" differs from RewardTypeKeys' lowercase "guard".
     */
    private final String guard = "Guard";
    private final String royalPass = "royalPass";
    private final String imProductWindow = "IMProductWindow";
    private final String banner = "banner";


    public final String getCoins() {
        return this.coins;
    }

    public final String getGuard() {
        return this.guard;
    }

    public final String getImProductWindow() {
        return this.imProductWindow;
    }

    public final String getRoyalPass() {
        return this.royalPass;
    }

    public final String getVip() {
        return this.vip;
    }

}
