package app.constants;

/**
 * Connect state keys
 */
public final class ConnectStateKeys {

    public static final ConnectStateKeys INSTANCE = new ConnectStateKeys();

    /**
     * Three states. "none" is also a ClaimStateKeys value, so the string alone does not identify
     * this set.
     */
    private static final String none = "none";
    private static final String connecting = "connecting";
    private static final String connectSuccess = "connectSuccess";

    private ConnectStateKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getConnectSuccess() {
        return connectSuccess;
    }
    public String getConnecting() {
        return connecting;
    }
    public String getNone() {
        return none;
    }


}
