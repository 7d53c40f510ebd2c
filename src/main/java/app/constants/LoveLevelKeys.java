/*
 * Keeps love level strings and a limit; buyKey and loveLevelKey are public and also returned by
 * instance getters on INSTANCE.
 */
package app.constants;

/**
 * Love level and related keys
 */
public final class LoveLevelKeys {

    public static final LoveLevelKeys INSTANCE = new LoveLevelKeys();

    public static final String buyKey = "buy";
    public static final String loveLevelKey = "loveLevel";
    private static String activityKey = "activity";

    /**
     * Separate from the MAX_COUNT fields of equal value in other classes here.
     */
    public static final int MAX_COUNT = 8;


    private LoveLevelKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBuyKey() {
        return buyKey;
    }
    public String getLoveLevelKey() {
        return loveLevelKey;
    }

}
