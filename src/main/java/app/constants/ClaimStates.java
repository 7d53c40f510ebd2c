package app.constants;

/**
 * "claimed" equals the value in ClaimActions but is a separate field, so both must change together
 * to stay equal.
 */
public final class ClaimStates {

    public static final ClaimStates INSTANCE = new ClaimStates();

    // claim states
    private static final String activited = "activited";

    private static final String waitClaim = "waitClaim";

    private static final String claimed = "claimed";

    private ClaimStates() {
    }

    public final String getActivited() {
        return activited;
    }

    public final String getWaitClaim() {
        return waitClaim;
    }

    public final String getClaimed() {
        return claimed;
    }

}
