/*
 * Collects page and tab names used as keys, mostly in PascalCase. The first block has fields with
 * getters; the analytics block is plain public fields with a few static getters; the remaining
 * names are static methods that return literals. The gift panel tab getters at the end return
 * either literals or fields of GiftFilterTypes, so those tabs follow whatever that class holds.
 */
package app.constants;

public final class PageNames {

    public static final PageNames INSTANCE = new PageNames();

    // page names
    public static final String iLikePage = "ILikePage";

    public static final String likeMePage = "LikeMePage";

    public static final String callHistory = "CallHistory";

    private PageNames() {
    }

    public final String getILikePage() {
        return iLikePage;
    }

    public static String getLikeMePage() {
        return likeMePage;
    }

    public final String getCallHistory() {
        return callHistory;
    }

    // pages of the analytics events
    public static final String authorPage = "AuthorPage";
    public static final String chatPage = "ChatPage";
    /**
     * "CurrentPage", "CurrentPageName" and "CurrentTriggerPage" are three distinct strings, so
     * getCurrentPage, getCurrentPageName and getCurrentTriggerPage cannot stand in for one
     * another.
     */
    public static final String currentPage = "CurrentPage";
    public static final String livePage = "LivePage";
    public static final String playPage = "PlayPage";
    /**
     * "PreviousPage" differs from ParamKeys.previousPage, which is "PREVIOUS_PAGE", so equals
     * between them is false.
     */
    public static final String previousPage = "PreviousPage";
    public static final String rechargePage = "RechargePage";
    /**
     * "TriggerPage" also differs from the "TriggerPageName" returned by getTriggerPageName and
     * from ArgKeys.argTriggerPage, which is "ARG_TRIGGER_PAGE".
     */
    public static final String triggerPage = "TriggerPage";
    public static final String backpackIcon = "BackpackIcon";
    public static final String backpackSource = "BackpackSource";
    public static final String floatEntrance = "FloatEntrance";
    public static final String linkPage = "LinkPage";
    public static final String mainPage = "MainPage";
    public static final String matchTab = "MatchTab";
    public static final String slotTrigger = "SlotTrigger";
    public static final String specialOffer = "SpecialOffer";
    public static final String HOME_CLICK_TOP_LIVE = "HomeClickTopLive";

    public static String getCurrentPage() {
        return currentPage;
    }

    public static String getPreviousPage() {
        return previousPage;
    }

    public static String getTriggerPage() {
        return triggerPage;
    }

    /**
     * From here each name is a static method that returns a string literal; literals are interned,
     * so repeated calls return the same String object, though comparisons should still use equals.
     */
    public static String buyVip() {
        return "BuyVip";
    }

    public static String callPage() {
        return "CallPage";
    }

    public static String getCurrentPageName() {
        return "CurrentPageName";
    }

    public static String getFirstPageName() {
        return "FirstPageName";
    }

    public static String groupListFirstPage() {
        return "GroupListFirstPage";
    }

    public static String groupListSecondPage() {
        return "GroupListSecondPage";
    }

    public static String getNextPageName() {
        return "NextPageName";
    }

    public static String getPageAltName() {
        return "PageAltName";
    }

    public static String getPageName() {
        return "PageName";
    }

    public static String previousPageAltName() {
        return "PreviousPageAltName";
    }

    public static String profilePop() {
        return "ProfilePop";
    }

    public static String recommendGroupFirstPage() {
        return "RecommendGroupFirstPage";
    }

    public static String recommendGroupSecondPage() {
        return "RecommendGroupSecondPage";
    }

    public static String getSecondPageName() {
        return "SecondPageName";
    }

    public static String sevenDaysTaskPage() {
        return "SevenDaysTaskPage";
    }

    public static String taskListPage() {
        return "TaskListPage";
    }

    public static String getTriggerPageName() {
        return "TriggerPageName";
    }

    public static String wealthLevel() {
        return "WealthLevel";
    }

    public static String getCurrentTriggerPage() {
        return "CurrentTriggerPage";
    }

    public static String getSlotPage() {
        return "SlotPage";
    }

    public static String getSourcePage() {
        return "SourcePage";
    }

    /**
     * "BecomeVip" and the "BuyVip" returned by buyVip are separate names.
     */
    public static String becomeVip() {
        return "BecomeVip";
    }

    public static String moments() {
        return "Moments";
    }

    /**
     * "Profile" here differs in case from ProfileKeys.profile, which is "profile"; only
     * equalsIgnoreCase treats them alike.
     */
    public static String profile() {
        return "Profile";
    }

    public static String userArea() {
        return "UserArea";
    }

    // tabs of the gift panel: a GiftDataFragment filters its gifts by its tab

    public static String getCoins() {
        // Returns whatever GiftFilterTypes.all holds, so editing that field changes this tab's
        // key.
        return GiftFilterTypes.all;
    }

    /**
     * getFree, getFreeTicket and getGuard2 return their own literals instead of GiftFilterTypes
     * fields.
     */
    public static String getFree() {
        return "Free";
    }

    public static String getFreeTicket() {
        return "FreeTicket";
    }

    public static String getGlobal() {
        return GiftFilterTypes.globalGift;
    }

    /**
     * Tab getter names differ from the GiftFilterTypes fields they return (getGuard gives
     * firstWeek, getLevel gives cp, getSticker gives newBuildingBlock), so trace a tab by its
     * field, not by the getter name.
     */
    public static String getGuard() {
        return GiftFilterTypes.firstWeek;
    }

    public static String getGuard2() {
        return "Guard2";
    }

    public static String getLevel() {
        return GiftFilterTypes.cp;
    }

    public static String getLucky() {
        return GiftFilterTypes.lucky;
    }

    public static String getSticker() {
        return GiftFilterTypes.newBuildingBlock;
    }
}
