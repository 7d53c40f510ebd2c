/*
 * Defines "open" and "close" as public constants. The instance is created before they are
 * declared, which is harmless because compile-time constants need no runtime initialisation.
 */
package app.constants;

public final class SwitchState {
    public static final SwitchState instance = new SwitchState();

    public static String getClose() {
        return close;
    }

    public final String getOpen() {
        return this.open;
    }

    private SwitchState() {
    }

    public static final String open = "open";
    public static final String close = "close";
}
