/*
 * Keeps two wealth task strings in capitalized camel case, each public and also returned by a
 * static getter.
 */
package app.constants;

/**
 * Provides some Wealth task variables
 */
public final class WealthTaskKeys {

    public static final WealthTaskKeys INSTANCE = new WealthTaskKeys();

    public static final String wealthLevel = "WealthLevel";
    /**
     * Capitalized, so a lower case rewardTask string would not match.
     */
    public static final String rewardTask = "RewardTask";

    private WealthTaskKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getRewardTask() {
        return rewardTask;
    }
    public static String getWealthLevel() {
        return wealthLevel;
    }

}
