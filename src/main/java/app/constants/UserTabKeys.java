/*
 * Holds private user and tab keys that can be read only through static getters, so no INSTANCE is
 * needed.
 */
package app.constants;

public final class UserTabKeys {

    public static final UserTabKeys INSTANCE = new UserTabKeys();

    // user/tab keys
    private static final String newTab = "New";

    private static final String girl = "girl";

    private static final String user = "user";

    private static final String recommend = "recommend";

    private static final String follow = "follow";

    private UserTabKeys() {
    }

    public static String getNewTab() {
        return newTab;
    }

    public static String getGirl() {
        return girl;
    }

    public static String getUser() {
        return user;
    }

    public static String getRecommend() {
        return recommend;
    }

    public static String getFollow() {
        return follow;
    }

}
