/*
 * Holds two cancel-related keys; getEmpty needs INSTANCE while getCancel is static.
 */
package app.constants;

public final class CancelKeys {

    public static final CancelKeys INSTANCE = new CancelKeys();

    // cancel keys
    public static final String empty = "";

    public static final String cancel = "cancel";

    private CancelKeys() {
    }

    public final String getEmpty() {
        return empty;
    }

    public static String getCancel() {
        return cancel;
    }

}
