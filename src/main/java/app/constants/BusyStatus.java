package app.constants;

public final class BusyStatus {

    public static final BusyStatus INSTANCE = new BusyStatus();

    // busy status
    private static final String busy = "busy";

    private static final String rate = "rate";

    /**
     * startsWith("busy") is also true for this value, so only exact equals tells it apart from
     * busy.
     */
    private static final String busyNew = "busy_new";

    private BusyStatus() {
    }

    public final String getBusy() {
        return busy;
    }

    public final String getRate() {
        return rate;
    }

    public final String getBusyNew() {
        return busyNew;
    }

}
