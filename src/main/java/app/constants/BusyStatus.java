/*
 * Names busy-state keys, all read through static getters, so no INSTANCE is needed.
 */
package app.constants;

public final class BusyStatus {

    public static final BusyStatus INSTANCE = new BusyStatus();

    // busy status
    private static final String busy = "busy";

    private static final String rate = "rate";

    /**
     * "busy_new" starts with "busy", so a prefix test matches both keys; only equals tells them
     * apart.
     */
    public static final String busyNew = "busy_new";

    private BusyStatus() {
    }

    public static String getBusy() {
        return busy;
    }

    public static String getRate() {
        return rate;
    }

    public static String getBusyNew() {
        return busyNew;
    }

}
