package app.constants;

public final class CancelKeys {

    public static final CancelKeys INSTANCE = new CancelKeys();

    // cancel keys
    private static final String empty = "";

    private static final String cancel = "cancel";

    private CancelKeys() {
    }

    /**
     * Returns a zero-length string, never null, so length() is 0.
     */
    public final String getEmpty() {
        return empty;
    }

    public final String getCancel() {
        return cancel;
    }

}
