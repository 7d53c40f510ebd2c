package app.constants;

/**
 * All three keys share the freeOrDiscount prefix, so startsWith("freeOrDiscount") matches every
 * one of them.
 */
public final class FreeOrDiscountKeys {

    public static final FreeOrDiscountKeys INSTANCE = new FreeOrDiscountKeys();

    // free/discount keys
    private static final String freeOrDiscountType = "freeOrDiscountType";

    private static final String freeOrDiscountId = "freeOrDiscountId";

    private static final String freeOrDiscountData = "freeOrDiscountData";

    private FreeOrDiscountKeys() {
    }

    public final String getFreeOrDiscountType() {
        return freeOrDiscountType;
    }

    public final String getFreeOrDiscountId() {
        return freeOrDiscountId;
    }

    public final String getFreeOrDiscountData() {
        return freeOrDiscountData;
    }

}
