/*
 * Names link target kinds such as appLink, web, outWeb and game; five have INSTANCE getters, and
 * tigerGame at the end is a public field with no getter.
 */
package app.constants;

public final class LinkTargets {

    public static final LinkTargets INSTANCE = new LinkTargets();

    // link targets
    public static final String appLink = "appLink";

    public static final String web = "web";

    public static final String outWeb = "outWeb";

    public static final String game = "game";

    public static final String slot = "slot";

    /**
     * carRace and greedy match the text of the FeatureKeys fields of the same names.
     */
    private static final String carRace = "carRace";

    private static final String greedy = "greedy";

    private LinkTargets() {
    }

    public final String getAppLink() {
        return appLink;
    }

    public final String getWeb() {
        return web;
    }

    public final String getOutWeb() {
        return outWeb;
    }

    public final String getGame() {
        return game;
    }

    public final String getSlot() {
        return slot;
    }

    public static final String tigerGame = "tigerGame";
}
