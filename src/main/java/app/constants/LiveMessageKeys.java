/*
 * Keeps the live message type strings as public constants, each with a getter; only getGift and
 * getInviteGifts are static, the rest need INSTANCE.
 */
package app.constants;

/**
 * Keys for live messages
 */
public final class LiveMessageKeys {

    public static final LiveMessageKeys INSTANCE = new LiveMessageKeys();

    /**
     * All fourteen values are distinct, so a message type string matches at most one field under
     * equals.
     */
    public static final String liveTitle = "liveTitle";
    public static final String official = "official";
    public static final String text = "text";
    /**
     * Same text as the gift value in GiftKeys, but it differs in case from the Gift tab name in
     * TabNameKeys, so equals matches the first and not the second.
     */
    public static final String gift = "gift";
    public static final String enterLive = "enterLive";
    /**
     * follow also appears as a gift type in GiftTypeKeys with the same text.
     */
    public static final String follow = "follow";
    public static final String inviteGifts = "inviteGifts";
    public static final String sysInviteGifts = "sysInviteGifts";
    public static final String inviteFollow = "inviteFollow";
    public static final String luckyGiftAwardMsg = "luckyGiftAwardMsg";
    public static final String becomeFansLiveMsg = "becomeFansLiveMsg";
    public static final String guardSuccessLiveMsg = "guardSuccessLiveMsg";
    public static final String inviteGuard = "inviteGuard";
    public static final String sendLuckyBox = "sendLuckyBox";

    private LiveMessageKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBecomeFansLiveMsg() {
        return becomeFansLiveMsg;
    }
    public String getEnterLive() {
        return enterLive;
    }
    public String getFollow() {
        return follow;
    }
    /**
     * Static, so callable as LiveMessageKeys.getGift() without going through INSTANCE.
     */
    public static String getGift() {
        return gift;
    }
    public String getGuardSuccessLiveMsg() {
        return guardSuccessLiveMsg;
    }
    public String getInviteFollow() {
        return inviteFollow;
    }
    public static String getInviteGifts() {
        return inviteGifts;
    }
    public String getInviteGuard() {
        return inviteGuard;
    }
    public String getLiveTitle() {
        return liveTitle;
    }
    public String getLuckyGiftAwardMsg() {
        return luckyGiftAwardMsg;
    }
    public String getOfficial() {
        return official;
    }
    public String getSendLuckyBox() {
        return sendLuckyBox;
    }
    public String getSysInviteGifts() {
        return sysInviteGifts;
    }
    public String getText() {
        return text;
    }

}
