package app.constants;

/**
 * Live related keys
 */
public final class LiveKeys2 {

    public static final LiveKeys2 INSTANCE = new LiveKeys2();

    /**
     * Same text as CallTypeKeys.getLive.
     */
    private static final String live = "live";


    private LiveKeys2() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getLive() {
        return live;
    }

}
