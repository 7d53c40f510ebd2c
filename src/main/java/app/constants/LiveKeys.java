/*
 * Holds a private "live" key read through getLive on INSTANCE; it is the same text as
 * LiveStatus.live and ProfileKeys.live.
 */
package app.constants;

public final class LiveKeys {

    public static final LiveKeys INSTANCE = new LiveKeys();

    // live keys
    private static final String live = "live";

    private LiveKeys() {
    }

    public final String getLive() {
        return live;
    }

}
