package app.constants;

/**
 * Channel names mix camelCase and snake_case values; getters return the stored text, not their own
 * name.
 */
public final class EntryChannelKeys {
    public static final EntryChannelKeys instance = new EntryChannelKeys();

    private EntryChannelKeys() {
    }

    private final String empty = "";

    /**
     * videoChat here is lowercase, unlike VideoTabKeys' "VideoChat"; equals tells them apart.
     */
    private final String videoCall = "videoCall";
    private final String videoMatch = "videoMatch";
    private final String videoChat = "videoChat";
    private final String matchX = "matchX";
    /**
     * The getters are camelCase but these values use underscores, e.g. getSwipeCard() returns
     * "swipe_card".
     */
    private final String swipeCard = "swipe_card";
    private final String swipeNew = "swipe_new";
    private final String liveBoardcast = "live_boardcast";
    private final String party = "party";
    private final String other = "other";
    private final String unlockNewGirl = "unlock_newGirl";

    public final String getLiveBoardcast() {
        return this.liveBoardcast;
    }

    public final String getMatchX() {
        return this.matchX;
    }

    public final String getOther() {
        return this.other;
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

    public final String getVideoChat() {
        return this.videoChat;
    }

    public final String getVideoMatch() {
        return this.videoMatch;
    }
}
