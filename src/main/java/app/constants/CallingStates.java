/*
 * Names two call states as lower-case strings, each with a static getter and a public field that
 * give the same value.
 */
package app.constants;

public final class CallingStates {

    public static final CallingStates INSTANCE = new CallingStates();

    // calling states
    public static final String connecting = "connecting";

    public static final String calling = "calling";

    private CallingStates() {
    }

    public static String getConnecting() {
        return connecting;
    }

    public static String getCalling() {
        return calling;
    }

}
