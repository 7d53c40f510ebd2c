package app.constants;

/**
 * Provides some gift task variables
 */
public final class GiftTaskKeys {

    public static final GiftTaskKeys INSTANCE = new GiftTaskKeys();

    /**
     * This is the only value the class holds, so getGiftTask always returns "giftTask".
     */
    public static final String giftTask = "giftTask";

    private GiftTaskKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getGiftTask() {
        return giftTask;
    }

}
