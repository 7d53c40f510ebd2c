/*
 * Lists the channel names that record where an entry came from, as string constants plus getters.
 * Some getters are static and others need EntryChannelKeys.instance. Two static methods return
 * channel names that have no backing field.
 */
package app.constants;

public final class EntryChannelKeys {
    public static final EntryChannelKeys instance = new EntryChannelKeys();

    private EntryChannelKeys() {
    }

    private final String empty = "";

    public static final String videoCall = "videoCall";
    public static final String videoMatch = "videoMatch";
    public static final String videoChat = "videoChat";
    public static final String matchX = "matchX";
    /**
     * Values do not always match the field names: swipeCard yields "swipe_card" and liveBoardcast
     * yields "live_boardcast". Compare against the constant, not a spelled-out name.
     */
    public static final String swipeCard = "swipe_card";
    public static final String swipeNew = "swipe_new";
    public static final String liveBoardcast = "live_boardcast";
    public static final String party = "party";
    public static final String other = "other";
    private final String unlockNewGirl = "unlock_newGirl";

    public static String getLiveBoardcast() {
        return liveBoardcast;
    }

    public static String getMatchX() {
        return matchX;
    }

    public static String getOther() {
        return other;
    }

    public final String getParty() {
        return this.party;
    }

    public final String getSwipeCard() {
        return this.swipeCard;
    }

    public final String getSwipeNew() {
        return this.swipeNew;
    }

    public final String getUnlockNewGirl() {
        return this.unlockNewGirl;
    }

    public final String getVideoCall() {
        return this.videoCall;
    }

    public static String getVideoChat() {
        return videoChat;
    }

    public final String getVideoMatch() {
        return this.videoMatch;
    }

    /**
     * Neither this method nor squareChannel has a matching field, so the literal in each method
     * body is the only place its value lives. squareChannel returns "square", not its own name.
     */
    public static String liveRoom() {
        return "liveRoom";
    }
    public static String squareChannel() {
        return "square";
    }
}
