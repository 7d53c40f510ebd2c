/*
 * Names feature keys in camelCase, each with a final getter on INSTANCE. Eight are also public
 * fields; slotRank and liveGiftRank are private, so other classes read them only through
 * getSlotRank and getLiveGiftRank.
 */
package app.constants;

public final class FeatureKeys {

    public static final FeatureKeys INSTANCE = new FeatureKeys();

    // feature keys
    public static final String backpack = "backpack";

    public static final String userLevelPrivilege = "userLevelPrivilege";

    public static final String spinGirl = "spinGirl";

    public static final String slotGame = "slotGame";

    public static final String userLevelTask = "userLevelTask";

    /**
     * Same text as TaskKeys.luckyWheel, which TaskKeys.lottery also returns.
     */
    public static final String luckyWheel = "luckyWheel";

    private static final String slotRank = "slotRank";

    private static final String liveGiftRank = "liveGiftRank";

    /**
     * carRace and greedy repeat the text of the LinkTargets fields of the same names.
     */
    public static final String carRace = "carRace";

    public static final String greedy = "greedy";

    private FeatureKeys() {
    }

    public final String getBackpack() {
        return backpack;
    }

    public final String getUserLevelPrivilege() {
        return userLevelPrivilege;
    }

    public final String getSpinGirl() {
        return spinGirl;
    }

    public final String getSlotGame() {
        return slotGame;
    }

    public final String getUserLevelTask() {
        return userLevelTask;
    }

    public final String getLuckyWheel() {
        return luckyWheel;
    }

    public final String getSlotRank() {
        return slotRank;
    }

    public final String getLiveGiftRank() {
        return liveGiftRank;
    }

    public final String getCarRace() {
        return carRace;
    }

    public final String getGreedy() {
        return greedy;
    }

}
