package app.constants;

/**
 * Provides some medal level variables
 */
public final class MedalLevels {

    public static final MedalLevels INSTANCE = new MedalLevels();

    /**
     * Levels run from 1 to 3, and there is no zero level.
     */
    private static final int levelOne = 1;
    private static final int levelTwo = 2;
    private static final int levelThree = 3;

    /**
     * Lowercase names. This class keeps no mapping between them and the int levels above.
     */
    private static final String bronze = "bronze";
    private static final String silver = "silver";
    private static final String golden = "golden";

    /**
     * A zero-length string, never null.
     */
    private static final String emptyString = "";

    private MedalLevels() {
        // no instances besides INSTANCE
    }

    /*
     * Getter
     */
    public int getLevelOne() {
        return levelOne;
    }
    public int getLevelThree() {
        return levelThree;
    }
    public int getLevelTwo() {
        return levelTwo;
    }
    public String getBronze() {
        return bronze;
    }
    public String getEmptyString() {
        return emptyString;
    }
    public String getGolden() {
        return golden;
    }
    public String getSilver() {
        return silver;
    }

}
