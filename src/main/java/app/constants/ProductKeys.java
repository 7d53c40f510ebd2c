package app.constants;

/**
 * Created once at class load; the private constructor prevents any other instance.
 */
public final class ProductKeys {
    public static final ProductKeys instance = new ProductKeys();

    private ProductKeys() {
    }

    /**
     * Each value is camelCase and spelled like its field name; callers compare with equals, so
     * they depend on that exact spelling.
     */
    private final String orderExtraCoins = "orderExtraCoins";
    private final String callDiscountCard = "callDiscountCard";
    private final String weekFreeCoins = "weekFreeCoins";
    private final String extraCoinCard = "extraCoinCard";
    private final String freeGifts = "freeGifts";
    private final String freeCallCards = "freeCallCards";
    private final String avatarFrame = "avatarFrame";
    private final String messageFrame = "messageFrame";
    /**
     * The only key here that starts with capitals; getCGAssist returns "CGAssist" as is, and
     * "cgAssist" would not match.
     */
    private final String CGAssist = "CGAssist";
    private final String upgradeAward = "upgradeAward";
    private final String threesomeCall = "threesomeCall";
    /**
     * entryEffects and enterRide are separate keys despite their similar names; they never compare
     * equal.
     */
    private final String entryEffects = "entryEffects";
    private final String enterRide = "enterRide";
    private final String gameCoins = "gameCoins";
    private final String adminWhatsapp = "adminWhatsapp";

    public final String getAdminWhatsapp() {
        return this.adminWhatsapp;
    }

    public final String getAvatarFrame() {
        return this.avatarFrame;
    }

    public final String getCGAssist() {
        return this.CGAssist;
    }

    public final String getCallDiscountCard() {
        return this.callDiscountCard;
    }

    public final String getEnterRide() {
        return this.enterRide;
    }

    public final String getEntryEffects() {
        return this.entryEffects;
    }

    public final String getExtraCoinCard() {
        return this.extraCoinCard;
    }

    public final String getFreeCallCards() {
        return this.freeCallCards;
    }

    public final String getFreeGifts() {
        return this.freeGifts;
    }

    public final String getGameCoins() {
        return this.gameCoins;
    }

    public final String getMessageFrame() {
        return this.messageFrame;
    }

    public final String getOrderExtraCoins() {
        return this.orderExtraCoins;
    }

    public final String getThreesomeCall() {
        return this.threesomeCall;
    }

    public final String getUpgradeAward() {
        return this.upgradeAward;
    }

    public final String getWeekFreeCoins() {
        return this.weekFreeCoins;
    }

}
