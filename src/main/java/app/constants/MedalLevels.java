/*
 * Keeps three numeric medal levels and three medal name strings; numbers and names are separate
 * fields, with no method mapping one to the other.
 */
package app.constants;

/**
 * Provides some medal level variables
 */
public final class MedalLevels {

    public static final MedalLevels INSTANCE = new MedalLevels();

    /**
     * Levels run 1 to 3 with no 0, so a zero level matches none of them.
     */
    public static final int levelOne = 1;
    public static final int levelTwo = 2;
    public static final int levelThree = 3;

    public static final String bronze = "bronze";
    public static final String silver = "silver";
    /**
     * golden differs from the gold returned by MembershipKeys.gold(), so the two never compare
     * equal.
     */
    public static final String golden = "golden";

    public static final String emptyString = "";

    private MedalLevels() {
        // no instances besides INSTANCE
    }

    /*
     * Getter
     */
    public static int getLevelOne() {
        return levelOne;
    }
    public int getLevelThree() {
        return levelThree;
    }
    public int getLevelTwo() {
        return levelTwo;
    }
    public static String getBronze() {
        return bronze;
    }
    public static String getEmptyString() {
        return emptyString;
    }
    public static String getGolden() {
        return golden;
    }
    public static String getSilver() {
        return silver;
    }

}
