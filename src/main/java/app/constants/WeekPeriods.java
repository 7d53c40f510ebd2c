/*
 * Names the this-week and last-week periods, each a public field with an INSTANCE getter.
 */
package app.constants;

public final class WeekPeriods {

    public static final WeekPeriods INSTANCE = new WeekPeriods();

    // week periods
    public static final String thisWeek = "thisWeek";

    public static final String lastWeek = "lastWeek";

    private WeekPeriods() {
    }

    public final String getThisWeek() {
        return thisWeek;
    }

    public final String getLastWeek() {
        return lastWeek;
    }

}
