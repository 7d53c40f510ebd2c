/*
 * Keeps fragment, activity and other screen name strings as constants. Some getters are static and
 * others are instance methods, so a caller must check which form it is calling: static ones are
 * called on the class, instance ones through INSTANCE. Three values are private and reachable only
 * through their getters.
 */
package app.constants;

/**
 * Fragment name and activity name
 */
public final class FragmentNameKeys {

    public static final FragmentNameKeys INSTANCE = new FragmentNameKeys();

    public static final String recommendFragment = "RecommendFragment";
    public static final String recommendLikeFragment = "RecommendLikeFragment";
    public static final String recommendLiveFragment = "RecommendLiveFragment";
    public static final String recommendMultLiveFragment = "RecommendMultLiveFragment";
    public static final String liveRoomActivity = "LiveRoomActivity";
    /**
     * getNotification is an instance method, so this value is read as
     * FragmentNameKeys.INSTANCE.getNotification().
     */
    private static final String notification = "Notification";
    public static final String chatListFragment = "ChatListFragment";
    public static final String profile = "profile";
    private static final String liveNotify = "liveNotify";
    public static final String partyInvite = "partyInvite";
    private static final String groupChat = "GroupChat";

    private FragmentNameKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getChatListFragment() {
        return chatListFragment;
    }
    public String getGroupChat() {
        return groupChat;
    }
    /**
     * Static getter for a private field, so no INSTANCE is needed here.
     */
    public static String getLiveNotify() {
        return liveNotify;
    }
    public String getLiveRoomActivity() {
        return liveRoomActivity;
    }
    public String getNotification() {
        return notification;
    }
    public String getPartyInvite() {
        return partyInvite;
    }
    public String getProfile() {
        return profile;
    }
    public static String getRecommendFragment() {
        return recommendFragment;
    }
    public String getRecommendLikeFragment() {
        return recommendLikeFragment;
    }
    public static String getRecommendLiveFragment() {
        return recommendLiveFragment;
    }
    public String getRecommendMultLiveFragment() {
        return recommendMultLiveFragment;
    }

    /**
     * Public with no getter, so callers use the field directly; placed after the getters without
     * changing its value.
     */
    public static final String authorFragment = "AuthorFragment";
}
