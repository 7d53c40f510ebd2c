package app.constants;

/**
 * Keys for live messages
 */
public final class LiveMessageKeys {

    /**
     * Shared access object over fourteen fixed message keys.
     */
    public static final LiveMessageKeys INSTANCE = new LiveMessageKeys();

    /**
     * All values are camelCase. String.equals is case-sensitive, so keep the capitalisation
     * exactly.
     */
    private static final String liveTitle = "liveTitle";
    private static final String official = "official";
    private static final String text = "text";
    /**
     * "gift" equals the gift value in GiftKeys, and "follow" equals the follow type in
     * GiftTypeKeys.
     */
    private static final String gift = "gift";
    private static final String enterLive = "enterLive";
    private static final String follow = "follow";
    /**
     * "inviteGifts" and "sysInviteGifts" differ only by their prefix, and they are distinct keys.
     */
    private static final String inviteGifts = "inviteGifts";
    private static final String sysInviteGifts = "sysInviteGifts";
    private static final String inviteFollow = "inviteFollow";
    /**
     * Three values end in "Msg" while the others do not. The suffix is part of the key.
     */
    private static final String luckyGiftAwardMsg = "luckyGiftAwardMsg";
    private static final String becomeFansLiveMsg = "becomeFansLiveMsg";
    private static final String guardSuccessLiveMsg = "guardSuccessLiveMsg";
    private static final String inviteGuard = "inviteGuard";
    private static final String sendLuckyBox = "sendLuckyBox";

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
    public String getGift() {
        return gift;
    }
    public String getGuardSuccessLiveMsg() {
        return guardSuccessLiveMsg;
    }
    public String getInviteFollow() {
        return inviteFollow;
    }
    public String getInviteGifts() {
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
