/*
 * Holds gift category and source strings through a single INSTANCE. Category strings live in
 * private constants with getters, some static and some instance, while the source and entrance
 * values are returned as literals.
 */
package app.analytics;

/** Gift category key constants. */
public final class GiftKeys {
    public static final GiftKeys INSTANCE = new GiftKeys();

    private GiftKeys() {}

    private static final String skillGiftKey        = "skill_gift";
    private static final String commonGiftKey       = "common_gift";
    /**
     * Same text as the live gift key in FeatureKeys; the two are separate constants.
     */
    private static final String liveGiftKey         = "live_gift";
    private static final String liveExternalGiftKey = "live_external_gift";
    private static final String partyGiftKey        = "party_gift";
    /**
     * "new_lucky_gift" is a separate category from "live_gift" and "party_gift".
     */
    private static final String newLuckyGiftKey     = "new_lucky_gift";

    public static String getCommonGift() {
        return commonGiftKey;
    }

    /**
     * Instance getter: call as GiftKeys.INSTANCE.getLiveExternalGift().
     */
    public final String getLiveExternalGift() {
        return liveExternalGiftKey;
    }

    public final String getLiveGift() {
        return liveGiftKey;
    }

    public final String getPartyGift() {
        return partyGiftKey;
    }

    public static String getSkillGift() {
        return skillGiftKey;
    }

    /**
     * The methods from here on return literals rather than stored constants.
     */
    public static String defaultSource() {
        return "default_source";
    }
    public static String specialSource() {
        return "special_source";
    }
    public static String specialEntranceType() {
        return "special_entrance";
    }
    public static String profileStay() {
        return "profile_stay";
    }
}
