/*
 * Holds the "live" status with a static getter; its text equals the live fields of LiveKeys and
 * ProfileKeys.
 */
package app.constants;

public final class LiveStatus {

    public static final LiveStatus INSTANCE = new LiveStatus();

    // live status
    public static final String live = "live";

    private LiveStatus() {
    }

    public static String getLive() {
        return live;
    }

}
