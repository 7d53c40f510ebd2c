/*
 * Names the like and skip swipe actions with INSTANCE getters; "like" also equals
 * GreetingKeys.like.
 */
package app.constants;

public final class SwipeActions {

    public static final SwipeActions INSTANCE = new SwipeActions();

    // swipe actions
    public static final String like = "like";

    public static final String skip = "skip";

    private SwipeActions() {
    }

    public final String getLike() {
        return like;
    }

    public final String getSkip() {
        return skip;
    }

}
