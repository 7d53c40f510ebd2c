/*
 * Keeps two live argument key strings, both private and read only through instance getters on
 * INSTANCE.
 */
package app.constants;

/**
 * Live argument keys
 */
public final class LiveArgKeys {

    public static final LiveArgKeys INSTANCE = new LiveArgKeys();

    /**
     * Upper case with underscores; equals is case sensitive, so the exact spelling matters.
     */
    private static final String argLiveData = "ARG_LIVE_DATA";
    private static final String argLiveMore = "ARG_LIVE_MORE";


    private LiveArgKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getArgLiveData() {
        return argLiveData;
    }
    public String getArgLiveMore() {
        return argLiveMore;
    }

}
