/*
 * Holds capitalized user level names as private fields; gold, silver, platinum and diamond have
 * static getters, while legend and advanced need INSTANCE. The compact getters return lower-case
 * literals instead of these fields.
 */
package app.constants;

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

    public static String getGold() {
        return gold;
    }

    public static String getSilver() {
        return silver;
    }

    public final String getLegend() {
        return legend;
    }

    public final String getAdvanced() {
        return advanced;
    }

    public static String getPlatinum() {
        return platinum;
    }

    public static String getDiamond() {
        return diamond;
    }

    /** Lower-case level names of the compact medal set. */
    public static String getCompactGold() {
        // Returns "gold" while getGold returns "Gold", so equals is false and only
        // equalsIgnoreCase matches them; getCompactSilver stands to getSilver in the same way.
        return "gold";
    }
    public static String getCompactSilver() {
        return "silver";
    }
}
