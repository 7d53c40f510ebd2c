/*
 * Supplies banner ad keys through one instance that is created when the class loads. addBannerAd
 * and highBannerAd are public static constants. allBannerAd is a private instance field, so it can
 * only be read by calling getAllBannerAd on BannerAdKeys.instance.
 */
package app.constants;

public final class BannerAdKeys {
    public static final BannerAdKeys instance = new BannerAdKeys();

    private BannerAdKeys() {}

    private final String allBannerAd = "allBannerAd";
    public static final String addBannerAd = "addBannerAd";
    public static final String highBannerAd = "highBannerAd";

    public final String getAddBannerAd() {
        return this.addBannerAd;
    }

    public final String getAllBannerAd() {
        return this.allBannerAd;
    }

    public static String getHighBannerAd() {
        return highBannerAd;
    }

}
