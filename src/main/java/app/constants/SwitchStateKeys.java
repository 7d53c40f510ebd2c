/*
 * Keeps switch state strings in upper case with underscores; enabled is public, while closed is
 * private and read through getClosed on INSTANCE.
 */
package app.constants;

/**
 * Provides some switch state variables
 */
public final class SwitchStateKeys {

    public static final SwitchStateKeys INSTANCE = new SwitchStateKeys();

    /**
     * Also returned by the instance getEnabled, so field and getter give the same string.
     */
    public static final String enabled = "ENABLED";
    private static final String closed = "CLOSED";
    private static final String disableClosed = "DISABLE_CLOSED";
    private static final String disableOpened = "DISABLE_OPENED";

    private SwitchStateKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getClosed() {
        return closed;
    }
    public String getEnabled() {
        return enabled;
    }

}
