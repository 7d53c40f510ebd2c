/*
 * Holds none, outer and inner values; none and inner have INSTANCE getters, and "none" also
 * appears in DiscountTypes and FollowActions.
 */
package app.constants;

public final class NoneOuterInner {

    public static final NoneOuterInner INSTANCE = new NoneOuterInner();

    // none/outer/inner
    public static final String none = "none";

    private static final String outer = "outer";

    public static final String inner = "inner";

    private NoneOuterInner() {
    }

    public final String getNone() {
        return none;
    }

    public final String getInner() {
        return inner;
    }

}
