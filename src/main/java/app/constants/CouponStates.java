/*
 * Names coupon states; used and expired are public fields with INSTANCE getters.
 */
package app.constants;

public final class CouponStates {

    public static final CouponStates INSTANCE = new CouponStates();

    // coupon states
    private static final String available = "available";

    /**
     * A public static final field with a literal initializer is compiled into its callers, so
     * changing the text means rebuilding them.
     */
    public static final String used = "used";

    public static final String expired = "expired";

    private CouponStates() {
    }

    public final String getUsed() {
        return used;
    }

    public final String getExpired() {
        return expired;
    }

}
