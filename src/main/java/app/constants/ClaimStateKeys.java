/*
 * Keeps the five claim state strings as public constants, each also returned by an instance getter
 * on INSTANCE.
 */
package app.constants;

/**
 * Claim state keys
 */
public final class ClaimStateKeys {

    public static final ClaimStateKeys INSTANCE = new ClaimStateKeys();

    /**
     * Same text as ConnectStateKeys.none, so a value compared with equals does not reveal which
     * state set it came from.
     */
    public static final String none = "none";
    public static final String nonActivited = "nonActivited";
    public static final String activited = "activited";
    public static final String waitClaim = "waitClaim";
    public static final String claimed = "claimed";

    private ClaimStateKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getActivited() {
        return activited;
    }
    public String getClaimed() {
        return claimed;
    }
    public String getNonActivited() {
        return nonActivited;
    }
    public String getNone() {
        return none;
    }
    public String getWaitClaim() {
        return waitClaim;
    }


}
