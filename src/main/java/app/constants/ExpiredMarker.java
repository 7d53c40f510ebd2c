/*
 * Gives the status text "expired" as a public constant with a static getter, for callers to
 * compare against with equals.
 */
package app.constants;

public final class ExpiredMarker {
    public static final ExpiredMarker instance = new ExpiredMarker();

    private ExpiredMarker() {
    }

    public static final String expired = "expired";


    public static String getExpired() {
        return expired;
    }


}
