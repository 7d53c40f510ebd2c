/*
 * Holds private firstWeekHalf and normal modes that can be read only through INSTANCE getters;
 * "normal" also matches the normal of DiscountTypes.
 */
package app.constants;

public final class WeekHalfModes {

    public static final WeekHalfModes INSTANCE = new WeekHalfModes();

    // week half modes
    private static final String firstWeekHalf = "firstWeekHalf";

    private static final String normal = "normal";

    private WeekHalfModes() {
    }

    public final String getFirstWeekHalf() {
        return firstWeekHalf;
    }

    public final String getNormal() {
        return normal;
    }

}
