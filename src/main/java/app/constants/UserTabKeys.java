package app.constants;

/**
 * "New" is capitalised and equals the newTab value in TabCategories. The other four values are
 * lowercase, and "girl" also appears in GenderTypes.
 */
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

    public final String getNewTab() {
        return newTab;
    }

    public final String getGirl() {
        return girl;
    }

    public final String getUser() {
        return user;
    }

    public final String getRecommend() {
        return recommend;
    }

    public final String getFollow() {
        return follow;
    }

}
