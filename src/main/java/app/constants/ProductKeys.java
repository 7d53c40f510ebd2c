/*
 * Lists product and benefit keys as string constants whose text matches the field name, each with
 * one getter. Every getter is static except getGameCoins, which must be called on
 * ProductKeys.instance. Most constants are public, so reading the field and calling the getter
 * give the same text.
 */
package app.constants;

public final class ProductKeys {
    public static final ProductKeys instance = new ProductKeys();

    private ProductKeys() {
    }

    public static final String orderExtraCoins = "orderExtraCoins";
    public static final String callDiscountCard = "callDiscountCard";
    public static final String weekFreeCoins = "weekFreeCoins";
    public static final String extraCoinCard = "extraCoinCard";
    /**
     * This field is private, so getFreeGifts is the only route to this key from other classes.
     * messageFrame below works the same way.
     */
    private static final String freeGifts = "freeGifts";
    public static final String freeCallCards = "freeCallCards";
    public static final String avatarFrame = "avatarFrame";
    private static final String messageFrame = "messageFrame";
    /**
     * The text is exactly "CGAssist", upper case included, and its getter is getCGAssist.
     */
    public static final String CGAssist = "CGAssist";
    public static final String upgradeAward = "upgradeAward";
    public static final String threesomeCall = "threesomeCall";
    public static final String entryEffects = "entryEffects";
    public static final String enterRide = "enterRide";
    public static final String gameCoins = "gameCoins";
    public static final String adminWhatsapp = "adminWhatsapp";

    public static String getAdminWhatsapp() {
        return adminWhatsapp;
    }

    public static String getAvatarFrame() {
        return avatarFrame;
    }

    public static String getCGAssist() {
        return CGAssist;
    }

    public static String getCallDiscountCard() {
        return callDiscountCard;
    }

    public static String getEnterRide() {
        return enterRide;
    }

    public static String getEntryEffects() {
        return entryEffects;
    }

    public static String getExtraCoinCard() {
        return extraCoinCard;
    }

    public static String getFreeCallCards() {
        return freeCallCards;
    }

    public static String getFreeGifts() {
        return freeGifts;
    }

    /**
     * The only instance getter here. It reads a static field through this, which Java resolves
     * statically, so the result does not depend on the instance used.
     */
    public final String getGameCoins() {
        return this.gameCoins;
    }

    public static String getMessageFrame() {
        return messageFrame;
    }

    public static String getOrderExtraCoins() {
        return orderExtraCoins;
    }

    public static String getThreesomeCall() {
        return threesomeCall;
    }

    public static String getUpgradeAward() {
        return upgradeAward;
    }

    public static String getWeekFreeCoins() {
        return weekFreeCoins;
    }

}
