package app.constants;

public final class ToggleStateOpenClose {
    public static final ToggleStateOpenClose instance = new ToggleStateOpenClose();

    private ToggleStateOpenClose() {}

    private final String open = "open";
    /**
     * Stored as "colse", so it never equals SwitchState's "close".
     */
    private final String closed = "colse";

    public final String getOpen() {
        return this.open;
    }
    public final String getClosed() {
        return this.closed;
    }
}
