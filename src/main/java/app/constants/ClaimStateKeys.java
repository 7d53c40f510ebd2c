package app.constants;

/**
 * Claim state keys
 */
public final class ClaimStateKeys {

    public static final ClaimStateKeys INSTANCE = new ClaimStateKeys();

    /**
     * "none" is also a ConnectStateKeys value.
     */
    private static final String none = "none";
    /**
     * Spelled "Activited". The getter names repeat this spelling, and the value is returned
     * exactly as written.
     */
    private static final String nonActivited = "nonActivited";
    private static final String activited = "activited";
    private static final String waitClaim = "waitClaim";
    private static final String claimed = "claimed";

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
