/*
 * Keeps guide start strings, read through static getters without INSTANCE.
 */
package app.constants;

/**
 * Provides some guide start variables
 */
public final class GuideStartKeys {

    public static final GuideStartKeys INSTANCE = new GuideStartKeys();

    /**
     * Public and also returned by getLandingStart, so both access paths give the same string.
     */
    public static final String landingStart = "LandingStart";
    /**
     * Private, so getGuideStart is the only way to read it from outside.
     */
    private static final String guideStart = "GuideStart";
    private static final String guideStartOne = "GuideStartOne";

    private GuideStartKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getGuideStart() {
        return guideStart;
    }
    public static String getLandingStart() {
        return landingStart;
    }

}
