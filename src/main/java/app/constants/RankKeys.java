/*
 * Defines the keys dailyRank, weeklyRank and allRank as public static constants. The instance
 * getters return the same text through RankKeys.instance.
 */
package app.constants;

public final class RankKeys {
    public static final RankKeys instance = new RankKeys();

    private RankKeys() {
    }

    public static final String dailyRank = "dailyRank";
    public static final String weeklyRank = "weeklyRank";
    public static final String allRank = "allRank";


    public final String getAllRank() {
        return this.allRank;
    }

    public final String getDailyRank() {
        return this.dailyRank;
    }

    public final String getWeeklyRank() {
        return this.weeklyRank;
    }

}
