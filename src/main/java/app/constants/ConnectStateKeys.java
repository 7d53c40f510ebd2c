/*
 * Keeps three connection state strings; connectSuccess is private and reachable only through
 * getConnectSuccess on INSTANCE.
 */
package app.constants;

/**
 * Connect state keys
 */
public final class ConnectStateKeys {

    public static final ConnectStateKeys INSTANCE = new ConnectStateKeys();

    /**
     * Also the text of ClaimStateKeys.none, so the two are equal under equals.
     */
    public static final String none = "none";
    public static final String connecting = "connecting";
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
