package app.constants;

/**
 * Provides some fan/guardian group variables
 */
public final class FanGroupKeys {

    public static final FanGroupKeys INSTANCE = new FanGroupKeys();

    /**
     * Capitalised values, so "Fans" and "fans" would not compare equal.
     */
    public static final String fans = "Fans";
    public static final String guardians = "Guardians";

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
