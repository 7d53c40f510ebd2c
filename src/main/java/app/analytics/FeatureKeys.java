/*
 * Holds feature and placement name strings for analytics, reachable through a single INSTANCE with
 * a private constructor. Some getters are static and others are instance methods that need
 * FeatureKeys.INSTANCE, so check the modifier before calling one.
 */
package app.analytics;

/** String constants for analytics/features. */
public final class FeatureKeys {
    public static final FeatureKeys INSTANCE = new FeatureKeys();
    private FeatureKeys() {}

    // -------------------------------------------------------------------------
    // Private string constants
    // -------------------------------------------------------------------------

    private static final String videoChatKey          = "videoChat";
    /**
     * The values mix camelCase ("videoCall") and snake_case ("live_gift"), so copy each string
     * exactly when adding a key.
     */
    private static final String videoCallKey          = "videoCall";
    private static final String videoMatchKey         = "videoMatch";
    private static final String giftKey               = "gift";
    private static final String messageKey            = "message";
    private static final String unlockWhatsappKey     = "unlock_whatsapp";
    private static final String winCoinsKey           = "winCoins";
    private static final String unlockMessageVideoKey = "unlockMessageVideo";
    private static final String unlockMessagePicKey   = "unlockMessagePic";
    /**
     * The same text "live_gift" also appears in GiftKeys, so changing one does not change the
     * other.
     */
    private static final String liveGiftKey           = "live_gift";
    private static final String giftPanelKey          = "gift_panel";
    private static final String externalGiftKey       = "external_gift";
    private static final String inviteGiftKey         = "invite_gift";
    private static final String bannerTopKey          = "banner_top";
    private static final String bannerFeedKey         = "banner_feed";
    private static final String floatingHotKey        = "floating_hot";
    private static final String floatingLiveKey       = "floating_live";
    private static final String floatingMessageKey    = "floating_message";
    private static final String floatingProfileKey     = "floating_profile";
    private static final String floatingMomentsKey     = "floating_moments";
    private static final String floatingMatchKey       = "floating_match";
    private static final String flagLiveKey            = "flag_live";
    private static final String flagHotKey             = "flag_hot";
    private static final String profileKey             = "profile";
    private static final String liveRoomKey            = "live_room";
    private static final String partyKey              = "party";
    private static final String flyingCommentsKey      = "flying_comments";

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    public final String getBannerFeed() {
        return bannerFeedKey;
    }
    /**
     * Instance getter: call as FeatureKeys.INSTANCE.getBannerTop().
     */
    public final String getBannerTop() {
        return bannerTopKey;
    }
    /**
     * Static getter, callable without INSTANCE.
     */
    public static String getExternalGift() {
        return externalGiftKey;
    }
    public static String getFlagHot() {
        return flagHotKey;
    }
    public final String getFlagLive() {
        return flagLiveKey;
    }
    public final String getFloatingLive() {
        return floatingLiveKey;
    }
    public final String getFloatingMatch() {
        return floatingMatchKey;
    }
    /**
     * Returns "floating_moments", one of several "floating_" placements that differ only in their
     * suffix.
     */
    public final String getFloatingMoments() {
        return floatingMomentsKey;
    }
    public final String getFloatingProfile() {
        return floatingProfileKey;
    }
    public final String getFlyingComments() {
        return flyingCommentsKey;
    }
    public static String getGiftPanel() {
        return giftPanelKey;
    }
    public static String getInviteGift() {
        return inviteGiftKey;
    }
    public final String getLiveGift() {
        return liveGiftKey;
    }
    public final String getLiveRoom() {
        return liveRoomKey;
    }
    /**
     * Static getter returning "message".
     */
    public static String getMessage() {
        return messageKey;
    }
    /**
     * Instance getter returning "party"; GiftKeys uses the separate value "party_gift".
     */
    public final String getParty() {
        return partyKey;
    }
    /**
     * Static, unlike most of the placement getters around it.
     */
    public static String getProfile() {
        return profileKey;
    }
}
