package app.constants;

public final class ExpiredMarker {
    public static final ExpiredMarker instance = new ExpiredMarker();

    private ExpiredMarker() {
    }

    /**
     * Lowercase "expired"; equals is case-sensitive, so "Expired" will not match.
     */
    private final String expired = "expired";


    public final String getExpired() {
        return this.expired;
    }


}
