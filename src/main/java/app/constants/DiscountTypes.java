/*
 * Names discount types as private strings; normal, free and discount are read only through getters
 * on INSTANCE.
 */
package app.constants;

public final class DiscountTypes {

    public static final DiscountTypes INSTANCE = new DiscountTypes();

    // discount types
    private static final String none = "none";

    /**
     * "normal" is also the text of WeekHalfModes' normal, so values from the two classes compare
     * equal.
     */
    private static final String normal = "normal";

    private static final String free = "free";

    private static final String discount = "discount";

    private DiscountTypes() {
    }

    public final String getNormal() {
        return normal;
    }

    public final String getFree() {
        return free;
    }

    public final String getDiscount() {
        return discount;
    }

}
