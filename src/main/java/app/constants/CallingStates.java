package app.constants;

/**
 * Two lowercase states, connecting and calling. Neither value is a prefix of the other.
 */
public final class CallingStates {

    public static final CallingStates INSTANCE = new CallingStates();

    // calling states
    private static final String connecting = "connecting";

    private static final String calling = "calling";

    private CallingStates() {
    }

    public final String getConnecting() {
        return connecting;
    }

    public final String getCalling() {
        return calling;
    }

}
