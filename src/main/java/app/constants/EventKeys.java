/*
 * Holds the event key strings for calls, gifts, unlocks, party and couple features, mostly in
 * snake_case with a few camelCase ones. Keys come from public fields, from static getters, or from
 * final getters that need INSTANCE. Private keys such as liveConnection, message and spin can be
 * read only through their getters. The methods at the end return literals instead of fields, so
 * callers read them at run time rather than compiling them in.
 */
package app.constants;

public final class EventKeys {

    public static final EventKeys INSTANCE = new EventKeys();

    // event keys
    public static final String liveChatGirl = "live_chat_girl";

    private static final String liveConnection = "live_connection";

    private static final String partyConnection = "party_connection";

    /**
     * "videoCall" is camelCase, unlike most keys here, and equals FollowActions.videoCall, so the
     * two match in comparisons.
     */
    public static final String videoCall = "videoCall";

    private static final String message = "message";

    public static final String gift = "gift";

    private static final String whatsApp = "whatsApp";

    public static final String turnOnLamp = "turn_on_lamp";

    public static final String videoChatMatchCoins = "video_chat_match_coins";

    public static final String guardGirl = "guard_girl";

    public static final String unlockMsgPhoto = "unlock_msg_photo";

    public static final String unlockMsgVideo = "unlock_msg_video";

    /**
     * history, unLock and spin are private and have only instance getters, so reading them from
     * outside needs INSTANCE.
     */
    private static final String history = "history";

    private static final String unLock = "unLock";

    private static final String spin = "spin";

    public static final String threesomeCallCoins = "threesome_call_coins";

    public static final String threesomeCallGift = "threesome_call_gift";

    public static final String newLuckyGift = "new_lucky_gift";

    public static final String party = "party";

    public static final String fansWork = "fans_work";

    public static final String entranceRide = "entrance_ride";

    /**
     * "avatar_frame" differs from RewardTypes.avatarFrame, which is "avatarFrame", so the two
     * never compare equal.
     */
    public static final String avatarFrame = "avatar_frame";

    public static final String coupleName = "couple_name";

    public static final String coupleAvatar = "couple_avatar";

    private EventKeys() {
    }

    public static String getLiveChatGirl() {
        return liveChatGirl;
    }

    public final String getLiveConnection() {
        return liveConnection;
    }

    public final String getPartyConnection() {
        return partyConnection;
    }

    public final String getVideoCall() {
        return videoCall;
    }

    public static String getMessage() {
        return message;
    }

    public static String getGift() {
        return gift;
    }

    public final String getWhatsApp() {
        return whatsApp;
    }

    public final String getTurnOnLamp() {
        return turnOnLamp;
    }

    public static String getVideoChatMatchCoins() {
        return videoChatMatchCoins;
    }

    public final String getGuardGirl() {
        return guardGirl;
    }

    public final String getUnlockMsgPhoto() {
        return unlockMsgPhoto;
    }

    public final String getUnlockMsgVideo() {
        return unlockMsgVideo;
    }

    public final String getHistory() {
        return history;
    }

    public final String getUnLock() {
        return unLock;
    }

    public final String getSpin() {
        return spin;
    }

    public final String getThreesomeCallCoins() {
        return threesomeCallCoins;
    }

    public final String getThreesomeCallGift() {
        return threesomeCallGift;
    }

    public static String getNewLuckyGift() {
        return newLuckyGift;
    }

    public final String getParty() {
        return party;
    }

    public final String getFansWork() {
        return fansWork;
    }

    public final String getEntranceRide() {
        return entranceRide;
    }

    public final String getAvatarFrame() {
        return avatarFrame;
    }

    public final String getCoupleName() {
        return coupleName;
    }

    public final String getCoupleAvatar() {
        return coupleAvatar;
    }

    /**
     * Holds "couple_zone"; as a public constant with a literal initializer it is compiled into
     * callers, unlike the literals returned by the methods below.
     */
    public static final String sourceChannel = "couple_zone";
    public static String authorPageChannel() {
        return "author_page";
    }
    /**
     * The three free-call keys share the "free_call_finished" prefix, so a startsWith test on it
     * matches all three, and only equals picks out one.
     */
    public static String getFreeCallFinished() {
        return "free_call_finished";
    }
    public static String getFreeCallFinishedGoToChat() {
        return "free_call_finished_go_to_chat";
    }
    public static String getFreeCallFinishedRecharge() {
        return "free_call_finished_recharge";
    }
}
