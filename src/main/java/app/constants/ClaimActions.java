/*
 * Names claim action keys; claim and claimed have INSTANCE getters.
 */
package app.constants;

public final class ClaimActions {

    public static final ClaimActions INSTANCE = new ClaimActions();

    // claim actions
    public static final String claim = "claim";

    private static final String noClaim = "noClaim";

    /**
     * Same text as ClaimStates.claimed, so the two compare equal with equals.
     */
    public static final String claimed = "claimed";

    private ClaimActions() {
    }

    public final String getClaim() {
        return claim;
    }

    public final String getClaimed() {
        return claimed;
    }

}
