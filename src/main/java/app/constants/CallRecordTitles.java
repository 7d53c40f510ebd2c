/*
 * Holds the display titles of call records, with spaces and capitals kept as shown; the first
 * three getters are static and the last three need INSTANCE.
 */
package app.constants;

public final class CallRecordTitles {

    public static final CallRecordTitles INSTANCE = new CallRecordTitles();

    // call record titles
    private static final String rejectedCall = "Rejected call";

    public static final String randomMatch = "Random match";

    /**
     * "Free Random match" contains "Random match", so only equals, not contains, separates the two
     * titles.
     */
    public static final String freeRandomMatch = "Free Random match";

    public static final String videoCall = "Video Call";

    public static final String freeVideo = "Free Video";

    public static final String missedCall = "Missed call";

    private CallRecordTitles() {
    }

    /**
     * rejectedCall is private, so other classes can read it only through this getter.
     */
    public static String getRejectedCall() {
        return rejectedCall;
    }

    public static String getRandomMatch() {
        return randomMatch;
    }

    public static String getFreeRandomMatch() {
        return freeRandomMatch;
    }

    public final String getVideoCall() {
        return videoCall;
    }

    public final String getFreeVideo() {
        return freeVideo;
    }

    public final String getMissedCall() {
        return missedCall;
    }
}
