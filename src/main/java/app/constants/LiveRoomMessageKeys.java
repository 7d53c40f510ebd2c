/*
 * Names live room message types as private string keys, covering live start and end, users
 * entering and leaving, co-hosting, threesome sessions, gifts, PK and party events. Each key is
 * read only through its own getter. Most are instance fields reached via
 * LiveRoomMessageKeys.instance, while five are static fields with static getters. The class
 * creates its one instance when it loads, so every instance getter returns the same text for the
 * whole run.
 */
package app.constants;

public final class LiveRoomMessageKeys {
    public static final LiveRoomMessageKeys instance = new LiveRoomMessageKeys();

    private LiveRoomMessageKeys() {
    }

    /**
     * These final instance fields are initialised with literals, so their text changes only by
     * editing this source. Callers go through the matching getter, not the field.
     */
    private final String liveMessage = "liveMessage";
    private final String userEnterLive = "userEnterLive";
    private final String userLeaveLive = "userLeaveLive";
    private final String liveStart = "liveStart";
    private final String liveEnd = "liveEnd";
    /**
     * This field is not final, yet nothing in this class assigns it after initialisation, so
     * getLivingRoomDetail returns this literal. Any assignment would affect every caller, because
     * they all share one instance.
     */
    private String livingRoomDetail = "livingRoomDetail";
    private final String userEnterMulti = "userEnterMulti";
    private final String userLeaveMulti = "userLeaveMulti";
    private final String beCoHost = "beCoHost";
    private final String stopCoHost = "stopCoHost";
    private final String multiHostsMessage = "multiHostsMessage";
    /**
     * This key is static, unlike most here, so getAskForGift is also static and needs no instance.
     */
    private static final String askForGift = "askForGift";
    private final String blurPartyScreen = "blurPartyScreen";
    private final String specialEnterLive = "specialEnterLive";
    private static final String joinedThreesome = "joinedThreesome";
    private static final String quitThreesome = "quitThreesome";
    private static final String kickThreesome = "kickThreesome";
    private static final String threesomeMessage = "threesomeMessage";
    /**
     * Like livingRoomDetail, this field and the later non-final ones are set only by their
     * initialisers within this class.
     */
    private String liveTopUserAvatarUpdate = "liveTopUserAvatarUpdate";
    private String liveGlobalGift = "liveGlobalGift";
    private final String luckyGiftAwardMsg = "luckyGiftAwardMsg";
    private final String acceptCgConn = "acceptCgConn";
    private final String stopCgConn = "stopCgConn";
    private String acceptCgPk = "acceptCgPk";
    private String stopCgPk = "stopCgPk";
    private String pkLiveGift = "pkLiveGift";
    private String cgPkResult = "cgPkResult";
    private String partyHostPermissionChange = "partyHostPermissionChange";
    private String partyClose = "partyClose";
    private String partyConfigRefresh = "partyConfigRefresh";
    private String liveGlobalLuckyBoxNotice = "liveGlobalLuckyBoxNotice";
    private String pkPlusCardActive = "pkPlusCardActive";
    /**
     * The text starts with a capital L, unlike the field name and most other keys. String.equals
     * is case-sensitive, so "liveLuckyBoxOpenedNotice" would not match it.
     */
    private String liveLuckyBoxOpenedNotice = "LiveLuckyBoxOpenedNotice";
    private String becomeFansLiveMsg = "becomeFansLiveMsg";
    private String guardSuccessLiveMsg = "guardSuccessLiveMsg";
    private String liveGiftServeMenuRefresh = "liveGiftServeMenuRefresh";

    /**
     * This getter, the other threesome getters and getAskForGift are static, so they can be called
     * as LiveRoomMessageKeys.getQuitThreesome() without the instance.
     */
    public static String getQuitThreesome() {
        return quitThreesome;
    }

    /**
     * Instance getter, called as LiveRoomMessageKeys.instance.getSpecialEnterLive(). The method
     * and the class are both final, so it cannot be overridden.
     */
    public final String getSpecialEnterLive() {
        return this.specialEnterLive;
    }

    public final String getStopCgConn() {
        return this.stopCgConn;
    }

    public final String getStopCgPk() {
        return this.stopCgPk;
    }

    public final String getStopCoHost() {
        return this.stopCoHost;
    }

    public static String getThreesomeMessage() {
        return threesomeMessage;
    }

    public final String getUserEnterLive() {
        return this.userEnterLive;
    }

    public final String getUserEnterMulti() {
        return this.userEnterMulti;
    }

    public final String getUserLeaveLive() {
        return this.userLeaveLive;
    }

    public final String getUserLeaveMulti() {
        return this.userLeaveMulti;
    }

    public final String getAcceptCgConn() {
        return this.acceptCgConn;
    }

    public final String getAcceptCgPk() {
        return this.acceptCgPk;
    }

    public static String getAskForGift() {
        return askForGift;
    }

    public final String getBeCoHost() {
        return this.beCoHost;
    }

    public final String getBecomeFansLiveMsg() {
        return this.becomeFansLiveMsg;
    }

    public final String getBlurPartyScreen() {
        return this.blurPartyScreen;
    }

    public final String getCgPkResult() {
        return this.cgPkResult;
    }

    public final String getGuardSuccessLiveMsg() {
        return this.guardSuccessLiveMsg;
    }

    public static String getJoinedThreesome() {
        return joinedThreesome;
    }

    public static String getKickThreesome() {
        return kickThreesome;
    }

    public final String getLiveEnd() {
        return this.liveEnd;
    }

    public final String getLiveGiftServeMenuRefresh() {
        return this.liveGiftServeMenuRefresh;
    }

    public final String getLiveGlobalGift() {
        return this.liveGlobalGift;
    }

    public final String getLiveGlobalLuckyBoxNotice() {
        return this.liveGlobalLuckyBoxNotice;
    }

    public final String getLiveLuckyBoxOpenedNotice() {
        return this.liveLuckyBoxOpenedNotice;
    }

    public final String getLiveMessage() {
        return this.liveMessage;
    }

    public final String getLiveStart() {
        return this.liveStart;
    }

    public final String getLiveTopUserAvatarUpdate() {
        return this.liveTopUserAvatarUpdate;
    }

    public final String getLivingRoomDetail() {
        return this.livingRoomDetail;
    }

    public final String getLuckyGiftAwardMsg() {
        return this.luckyGiftAwardMsg;
    }

    public final String getMultiHostsMessage() {
        return this.multiHostsMessage;
    }

    public final String getPartyClose() {
        return this.partyClose;
    }

    public final String getPartyConfigRefresh() {
        return this.partyConfigRefresh;
    }

    public final String getPartyHostPermissionChange() {
        return this.partyHostPermissionChange;
    }

    public final String getPkLiveGift() {
        return this.pkLiveGift;
    }

    public final String getPkPlusCardActive() {
        return this.pkPlusCardActive;
    }

    /**
     * A compile-time constant with the same name and value as in sibling key classes. javac
     * inlines it into callers, so a changed value needs those callers recompiled.
     */
    public static final int limit = 8;
}
