package app.constants;

public final class PayModeKeys {
    public static final PayModeKeys instance = new PayModeKeys();

    private PayModeKeys() {
    }

    /**
     * Lowercase values; "Free" or "BUY" will not match under equals.
     */
    private String free = "free";
    private final String buy = "buy";

    public final String getBuy() {
        return this.buy;
    }

    public final String getFree() {
        return this.free;
    }

    public static final int limit = 8;
}
