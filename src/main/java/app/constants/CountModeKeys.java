package app.constants;

/**
 * Count mode keys
 */
public final class CountModeKeys {

    public static final CountModeKeys INSTANCE = new CountModeKeys();

    public static final String onlyCount = "onlyCount";
    /**
     * Same text as "other" in VideoChatKeys, so the string alone does not identify this class.
     */
    private static final String other = "other";

    private CountModeKeys() {
        // no instances besides INSTANCE
    }


    /*
     *  Getter
     */
    public String getOnlyCount() {
        return onlyCount;
    }

}
