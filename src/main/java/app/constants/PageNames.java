package app.constants;

/**
 * Page names in PascalCase. The iLikePage field holds "ILikePage", so its value starts with a
 * capital I.
 */
public final class PageNames {

    public static final PageNames INSTANCE = new PageNames();

    // page names
    private static final String iLikePage = "ILikePage";

    private static final String likeMePage = "LikeMePage";

    private static final String callHistory = "CallHistory";

    private PageNames() {
    }

    public final String getILikePage() {
        return iLikePage;
    }

    public final String getLikeMePage() {
        return likeMePage;
    }

    public final String getCallHistory() {
        return callHistory;
    }

}
