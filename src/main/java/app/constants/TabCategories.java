/*
 * Names tab categories; New, Hot, Star and Lucky are capitalized, while other and recommended_new
 * are lower-case and private, reachable only through getOther and getRecommendedNew.
 */
package app.constants;

public final class TabCategories {

    public static final TabCategories INSTANCE = new TabCategories();

    // tab categories
    public static final String newTab = "New";

    public static final String hot = "Hot";

    public static final String star = "Star";

    public static final String lucky = "Lucky";

    private static final String other = "other";

    private static final String recommendedNew = "recommended_new";

    private TabCategories() {
    }

    public final String getNewTab() {
        return newTab;
    }

    /**
     * Only getHot and getOther are static; the other getters need INSTANCE.
     */
    public static String getHot() {
        return hot;
    }

    public final String getStar() {
        return star;
    }

    public final String getLucky() {
        return lucky;
    }

    public static String getOther() {
        return other;
    }

    public final String getRecommendedNew() {
        return recommendedNew;
    }

}
