/*
 * Names report periods in upper case; weekly and once have INSTANCE getters.
 */
package app.constants;

public final class ReportPeriods {

    public static final ReportPeriods INSTANCE = new ReportPeriods();

    // report periods
    private static final String daily = "DAILY";

    /**
     * The values are upper-case, so "weekly" in lower case would not equal this key.
     */
    public static final String weekly = "WEEKLY";

    public static final String once = "ONCE";

    private ReportPeriods() {
    }

    public final String getWeekly() {
        return weekly;
    }

    public final String getOnce() {
        return once;
    }

}
