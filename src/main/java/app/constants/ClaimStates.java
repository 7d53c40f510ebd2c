/*
 * Names three claim states; activited and waitClaim have static getters, claimed has only an
 * INSTANCE getter, and claimed repeats the text of ClaimActions.claimed.
 */
package app.constants;

public final class ClaimStates {

    public static final ClaimStates INSTANCE = new ClaimStates();

    // claim states
    public static final String activited = "activited";

    public static final String waitClaim = "waitClaim";

    public static final String claimed = "claimed";

    private ClaimStates() {
    }

    public static String getActivited() {
        return activited;
    }

    public static String getWaitClaim() {
        return waitClaim;
    }

    public final String getClaimed() {
        return claimed;
    }

}
