package app.constants;

/**
 * Level names with a leading capital, matched exactly by equals. Nothing in this class ranks
 * levels; the field order implies no ordering.
 */
public final class UserLevelNames {

    public static final UserLevelNames INSTANCE = new UserLevelNames();

    // user level names
    private static final String gold = "Gold";

    private static final String silver = "Silver";

    private static final String copper = "Copper";

    private static final String legend = "Legend";

    private static final String advanced = "Advanced";

    private static final String developing = "Developing";

    private static final String platinum = "Platinum";

    private static final String diamond = "Diamond";

    private UserLevelNames() {
    }

    public final String getGold() {
        return gold;
    }

    public final String getSilver() {
        return silver;
    }

    public final String getLegend() {
        return legend;
    }

    public final String getAdvanced() {
        return advanced;
    }

    public final String getPlatinum() {
        return platinum;
    }

    public final String getDiamond() {
        return diamond;
    }

}
