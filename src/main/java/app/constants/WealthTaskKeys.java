package app.constants;

/**
 * Provides some Wealth task variables
 */
public final class WealthTaskKeys {

    public static final WealthTaskKeys INSTANCE = new WealthTaskKeys();

    /**
     * PascalCase values, so with case-sensitive matching "wealthLevel" would not match.
     */
    private static final String wealthLevel = "WealthLevel";
    private static final String rewardTask = "RewardTask";

    private WealthTaskKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getRewardTask() {
        return rewardTask;
    }
    public String getWealthLevel() {
        return wealthLevel;
    }

}
