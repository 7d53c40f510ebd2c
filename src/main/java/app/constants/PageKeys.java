/*
 * Keeps page name strings as constants, some public and some private, with a mix of static and
 * instance getters and a few methods that return values with no backing field. Callers must use
 * the class for static getters and INSTANCE for instance ones.
 */
package app.constants;

/**
 * Provides some page name variables
 */
public final class PageKeys {

    public static final PageKeys INSTANCE = new PageKeys();

    private static final String rankPage = "rank_page";
    public static final String videomatch = "videomatch";
    private static final String author = "author";
    private static final String dialogue = "Dialogue";
    private static final String recommendPage = "recommend_page";
    private static final String showPage = "show_page";
    private static final String swipeCard = "swipe_card";
    public static final String swipeNew = "swipe_new";
    /**
     * Mixes lower case with an upper case suffix; equals is case sensitive, so the suffix must
     * match exactly.
     */
    private static final String onlineNotificationSms = "online_notification_SMS";
    private static final String momentTab = "moment_tab";
    public static final String momentMy = "moment_my";
    /**
     * Same text as NotifyKeys.messageDetail; msgDetailSms below extends it with a suffix, so a
     * startsWith check on this value also matches that one.
     */
    public static final String messageDetail = "message_detail";
    public static final String momentMessage = "moment_message";
    private static final String moment = "moment";
    /**
     * Same text as VideoChatKeys.matchXKey.
     */
    public static final String matchX = "matchX";
    private static final String videoChatMatchCoins = "video_chat_match_coins";
    public static final String freecallLottery = "freecall_lottery";
    /**
     * Capitalized, so it differs from the lower case live_page string that getLivePage returns.
     */
    public static final String liveRoom = "LiveRoom";
    public static final String party = "party";
    public static final String threesome = "threesome";
    private static final String vipGift = "vip_gift";
    private static final String sendImageVipPrompt = "sendImage_vip_prompt";
    public static final String rechargeFloating = "recharge_floating";


    private PageKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getFreecallLottery() {
        return freecallLottery;
    }
    public static String getLiveRoom() {
        return liveRoom;
    }
    public static String getMatchX() {
        return matchX;
    }
    public String getMessageDetail() {
        return messageDetail;
    }
    public String getMomentMessage() {
        return momentMessage;
    }
    public String getMomentMy() {
        return momentMy;
    }
    public static String getMomentTab() {
        return momentTab;
    }
    public String getOnlineNotificationSms() {
        return onlineNotificationSms;
    }
    public String getParty() {
        return party;
    }
    public String getRechargeFloating() {
        return rechargeFloating;
    }
    public static String getSendImageVipPrompt() {
        return sendImageVipPrompt;
    }
    public String getSwipeCard() {
        return swipeCard;
    }
    public String getSwipeNew() {
        return swipeNew;
    }
    public String getThreesome() {
        return threesome;
    }
    public String getVideoChatMatchCoins() {
        return videoChatMatchCoins;
    }
    public String getVideomatch() {
        return videomatch;
    }
    public String getVipGift() {
        return vipGift;
    }

    /**
     * chat_girl differs from UserTagKeys.chatGirl in form, so the two are never equal.
     */
    public static final String chatGirl = "chat_girl";
    public static final String msgDetailSms = "message_detail_SMS";
    /**
     * Static alternative to the instance getVideomatch; both return videomatch, so callers without
     * INSTANCE can use this one.
     */
    public static String channelSource() {
        return videomatch;
    }
    /**
     * Returns a literal with no field, so unlike the fields this is not a constant expression.
     */
    public static String getLivePage() {
        return "live_page";
    }
    public static String getLiveEndPage() {
        return "live_end_page";
    }
}
