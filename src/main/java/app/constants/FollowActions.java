/*
 * Names follow actions; follow and videoCall have INSTANCE getters, and videoCall repeats the text
 * of EventKeys.videoCall.
 */
package app.constants;

public final class FollowActions {

    public static final FollowActions INSTANCE = new FollowActions();

    // follow actions
    public static final String follow = "follow";

    public static final String videoCall = "videoCall";

    private static final String none = "none";

    private FollowActions() {
    }

    public final String getFollow() {
        return follow;
    }

    public final String getVideoCall() {
        return videoCall;
    }

}
