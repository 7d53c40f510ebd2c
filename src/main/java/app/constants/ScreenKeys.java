/*
 * Holds four screen keys in private final instance fields. They can only be read through getters
 * called on ScreenKeys.instance, and each getter returns its literal unchanged.
 */
package app.constants;

public final class ScreenKeys {
    public static final ScreenKeys instance = new ScreenKeys();

    private ScreenKeys() {
    }

    private final String startPage = "startPage";
    private final String searchResult = "searchResult";
    private final String girlList = "girlList";
    private final String screen = "screen";


    public final String getGirlList() {
        return this.girlList;
    }

    public final String getScreen() {
        return this.screen;
    }

    public final String getSearchResult() {
        return this.searchResult;
    }

    public final String getStartPage() {
        return this.startPage;
    }

}
