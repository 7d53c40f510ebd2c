package app.constants;

public final class ReportActionKeys {
    public static final ReportActionKeys instance = new ReportActionKeys();

    private ReportActionKeys() {
    }

    private final String all = "all";
    private final String delete = "delete";
    private final String report = "report";
    /**
     * deleteOrReply and reportOrReply are whole keys of their own; they are not built by joining
     * delete or report with another word.
     */
    private final String deleteOrReply = "deleteOrReply";
    private final String reportOrReply = "reportOrReply";

    public final String getDelete() {
        return this.delete;
    }

    public final String getDeleteOrReply() {
        return this.deleteOrReply;
    }

    public final String getReport() {
        return this.report;
    }

    public final String getReportOrReply() {
        return this.reportOrReply;
    }

}
