package app.constants;

public final class SwitchState {
    public static final SwitchState instance = new SwitchState();

    public final String getClose() {
        return this.close;
    }

    public final String getOpen() {
        return this.open;
    }

    private SwitchState() {
    }

    /**
     * Both open values match ToggleStateOpenClose; the close values do not.
     */
    private final String open = "open";
    private final String close = "close";
}
