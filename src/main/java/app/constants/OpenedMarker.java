/*
 * Defines "opened" as a public constant with the same text as StatusLabels.opened, plus an
 * instance getter on OpenedMarker.instance.
 */
package app.constants;

public final class OpenedMarker {
    public static final OpenedMarker instance = new OpenedMarker();

    private OpenedMarker() {
    }

    public static final String opened = "opened";


    public final String getOpened() {
        return this.opened;
    }


}
