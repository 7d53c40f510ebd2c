package app.constants;

/**
 * Call type keys
 */
public final class CallTypeKeys {

    public static final CallTypeKeys INSTANCE = new CallTypeKeys();

    /**
     * "live" is also the value LiveKeys2.getLive returns.
     */
    public static final String live = "live";
    private static final String call = "call";

    private CallTypeKeys() {
        // no instances besides INSTANCE
    }


    /*
     *  Getter
     */
    public static String getLive() {
        return live;
    }

    /** Scene of a profile opened during a call. */
    public static String inCall() {
        return call;
    }
}
