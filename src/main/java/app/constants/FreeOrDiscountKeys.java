/*
 * Names three keys that share the freeOrDiscount prefix, for a type, an id and data; each has a
 * static getter and a public field with the same value.
 */
package app.constants;

public final class FreeOrDiscountKeys {

    public static final FreeOrDiscountKeys INSTANCE = new FreeOrDiscountKeys();

    // free/discount keys
    public static final String freeOrDiscountType = "freeOrDiscountType";

    public static final String freeOrDiscountId = "freeOrDiscountId";

    public static final String freeOrDiscountData = "freeOrDiscountData";

    private FreeOrDiscountKeys() {
    }

    public static String getFreeOrDiscountType() {
        return freeOrDiscountType;
    }

    public static String getFreeOrDiscountId() {
        return freeOrDiscountId;
    }

    public static String getFreeOrDiscountData() {
        return freeOrDiscountData;
    }

}
