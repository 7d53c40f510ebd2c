package app.constants;

/**
 * Provides some fan/guardian group variables
 */
public final class FanGroupKeys {

    public static final FanGroupKeys INSTANCE = new FanGroupKeys();

    /**
     * Capitalised values, so "Fans" and "fans" would not compare equal.
     */
    private static final String fans = "Fans";
    private static final String guardians = "Guardians";

    private FanGroupKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getFans() {
        return fans;
    }
    public String getGuardians() {
        return guardians;
    }

}
