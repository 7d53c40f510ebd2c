/*
 * Gives status labels through getters, all static except getBanned, which needs
 * StatusLabels.instance. opened and none are also public fields.
 */
package app.constants;

public final class StatusLabels {
    public static final StatusLabels instance = new StatusLabels();

    private StatusLabels() {
    }

    /**
     * Has the same text as OpenedMarker.opened, so either constant matches a status of "opened".
     */
    public static final String opened = "opened";
    private static final String fans = "fans";
    public static final String none = "none";
    private final String banned = "banned";

    public final String getBanned() {
        return this.banned;
    }

    public static String getFans() {
        return fans;
    }

    public static String getOpened() {
        return opened;
    }

    public static String getNone() {
        return none;
    }

}
