package app.constants;

/**
 * Provides some tab name variables
 */
public final class TabNameKeys {

    public static final TabNameKeys INSTANCE = new TabNameKeys();

    /**
     * Capitalised names. "Profile", "Follow" and "Gift" differ only in case from lowercase keys in
     * other classes.
     */
    private static final String swipe = "Swipe";
    private static final String match = "Match";

    private static final String purchase = "Purchase";
    private static final String profile = "Profile";
    private static final String chat = "Chat";
    /**
     * "Call" is capitalised, unlike the "call" in CallTypeKeys.
     */
    private static final String call = "Call";
    private static final String follow = "Follow";
    private static final String gift = "Gift";


    private TabNameKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getCall() {
        return call;
    }
    public String getChat() {
        return chat;
    }
    public String getFollow() {
        return follow;
    }
    public String getGift() {
        return gift;
    }

    public String getMatch() {
        return match;
    }
    public String getProfile() {
        return profile;
    }
    public String getPurchase() {
        return purchase;
    }
    public String getSwipe() {
        return swipe;
    }

}
