package app.constants;

/**
 * Link target strings. "outWeb" does not start with "web", so prefix checks keep web and outWeb
 * apart.
 */
public final class LinkTargets {

    public static final LinkTargets INSTANCE = new LinkTargets();

    // link targets
    private static final String appLink = "appLink";

    private static final String web = "web";

    private static final String outWeb = "outWeb";

    private static final String game = "game";

    private static final String slot = "slot";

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

}
