/*
 * Holds wallet type strings: getCoins is static, while getVip needs WalletTypes.INSTANCE.
 */
package app.analytics;

/** Wallet type string constants. */
public final class WalletTypes {
    public static final WalletTypes INSTANCE = new WalletTypes();

    private WalletTypes() {}

    private static final String vipKey   = "vip";
    private static final String coinsKey = "coins";

    public static String getCoins() {
        return coinsKey;
    }

    public final String getVip() {
        return vipKey;
    }
}
