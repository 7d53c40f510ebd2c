/*
 * Offers open and closed texts through static getters. getClosed returns "colse", which is not
 * equal to SwitchState.close, so values from the two classes cannot be mixed in comparisons.
 */
package app.constants;

public final class ToggleStateOpenClose {
    public static final ToggleStateOpenClose instance = new ToggleStateOpenClose();

    private ToggleStateOpenClose() {}

    private static final String open = "open";
    private static final String closed = "colse";

    public static String getOpen() {
        return open;
    }
    public static String getClosed() {
        return closed;
    }
}
