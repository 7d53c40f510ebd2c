/*
 * Keeps tab name strings in capitalized form as public constants, each also returned by an
 * instance getter on INSTANCE.
 */
package app.constants;

/**
 * Provides some tab name variables
 */
public final class TabNameKeys {

    public static final TabNameKeys INSTANCE = new TabNameKeys();

    public static final String swipe = "Swipe";
    public static final String match = "Match";

    public static final String purchase = "Purchase";
    /**
     * Differs in case from FragmentNameKeys.profile, so equals between them fails.
     */
    public static final String profile = "Profile";
    public static final String chat = "Chat";
    public static final String call = "Call";
    public static final String follow = "Follow";
    /**
     * Gift and Follow likewise differ in case from the lower case gift and follow values in the
     * live message and gift type classes.
     */
    public static final String gift = "Gift";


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
