package app.constants;

/**
 * Holds exact status strings; "opened" is the same text as OpenedMarker's value, so equals treats
 * them alike.
 */
public final class StatusLabels {
    public static final StatusLabels instance = new StatusLabels();

    private StatusLabels() {
    }

    private final String opened = "opened";
    private final String fans = "fans";
    private final String none = "none";
    private final String banned = "banned";

    public final String getBanned() {
        return this.banned;
    }

    public final String getFans() {
        return this.fans;
    }

    public final String getOpened() {
        return this.opened;
    }

    public final String getNone() {
        return none;
    }

}
