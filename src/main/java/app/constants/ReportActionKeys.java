/*
 * Supplies report and delete action keys as string constants, read through a mix of static and
 * instance getters.
 */
package app.constants;

public final class ReportActionKeys {
    public static final ReportActionKeys instance = new ReportActionKeys();

    private ReportActionKeys() {
    }

    private final String all = "all";
    public static final String delete = "delete";
    public static final String report = "report";
    /**
     * The combined keys are whole strings. equals("delete") does not match "deleteOrReply", but a
     * startsWith("delete") check would, so match with equals.
     */
    public static final String deleteOrReply = "deleteOrReply";
    public static final String reportOrReply = "reportOrReply";

    public static String getDelete() {
        return delete;
    }

    public final String getDeleteOrReply() {
        return this.deleteOrReply;
    }

    public final String getReport() {
        return this.report;
    }

    public static String getReportOrReply() {
        return reportOrReply;
    }

}
