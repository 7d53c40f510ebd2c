/*
 * Keeps live state strings in capitalized camel case; living and liveEnd are private with instance
 * getters, while partying and callVideoing are public fields with no getter.
 */
package app.constants;

/**
 * Provides some live state variables
 */
public final class LiveStateKeys {

    public static final LiveStateKeys INSTANCE = new LiveStateKeys();

    private static final String living = "Living";
    private static final String liveEnd = "LiveEnd";

    private LiveStateKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getLiveEnd() {
        return liveEnd;
    }
    public String getLiving() {
        return living;
    }

    public static final String partying = "Partying";
    public static final String callVideoing = "CallVideoing";
}
